package com.belsavik.app.request;

import com.belsavik.e.i.domain.DomainDetails;

public interface ResultListener 
{
    /**
     * Receives the request result as DomainDetails.
     */
    public void onResult(DomainDetails result);
}
