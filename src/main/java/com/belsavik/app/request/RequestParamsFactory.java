package com.belsavik.app.request;

import com.belsavik.core.ServiceLocator;
import com.belsavik.core.account.AppCredentials;
import com.belsavik.core.account.UserAccount;

public class RequestParamsFactory
{
    
    /**
     * Parameters are added in a fixed order: brandId, appId, accountId, version, model, uniqueId,
     * platform.
     */
    public QueryBuilder createParams()
    {
        final QueryBuilder queryBuilder = new QueryBuilder();

        final String accountId = getAccountId();
        final String appId = getAppId();
        final String version = ServiceLocator.fileStore.getAppVersion();
        final String brandId = ServiceLocator.appConfig.getBuildBrand(); 
        final String model = ServiceLocator.fileStore.getModel();
        final String uniqueId = ServiceLocator.fileStore.getUniqueId();
        final String platform = ServiceLocator.fileStore.getPlatform();
        
        final QueryBuilder builtParams =
            queryBuilder.add("brandId", brandId).
                add("appId", appId).
                add("accountId", accountId).
                add("version", version).
                add("model", model).
                add("uniqueId", uniqueId).
                add("platform", platform);
        
        return builtParams;
    }
    
    private String getAccountId() 
    {
        // Without an account repository or a user account the id is "NONE", never null; getAppId
        // follows the same rule.
        final UserAccount account = ServiceLocator.accountRepository != null ? ServiceLocator.accountRepository.getUserAccount(): null;
        return account != null ? account.getAccountId(): "NONE";
    }
    
    private String getAppId() 
    {
        final AppCredentials credentials = ServiceLocator.accountRepository != null ? ServiceLocator.accountRepository.getDeviceAccount() : null;
        return credentials != null ? credentials.getAppId(): "NONE";
    }
    
}
