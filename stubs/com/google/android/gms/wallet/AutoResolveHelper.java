/*
 * Stand-in for Google Pay (billing is not rebuilt): shows no payment sheet, but hands the
 * task's answer back to the activity's onActivityResult under the request code, as the
 * sheet does when it closes: RESULT_OK with the payment data, or RESULT_CANCELED.
 */
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

public class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    public static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    public static void resolveTask(Task<PaymentData> task, final Activity activity, final int requestCode) {
        PaymentData answer = task.getResult(RuntimeException.class);
        final Intent data = new Intent();
        final int resultCode;
        if (answer != null) {
            data.putExtra(PaymentData.EXTRA, answer.toJson());
            resultCode = Activity.RESULT_OK;
        } else {
            resultCode = Activity.RESULT_CANCELED;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod(
                            "onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        return new Status(data == null ? null : data.getStringExtra(EXTRA_STATUS));
    }
}
