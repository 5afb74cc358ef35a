/*
 * Shows a short toast, either from a given string or from a string resource id that the context
 * resolves.
 */
package com.fensara.biblia.utils.views;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
    public static void showMessage (Context context, String msg){
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage (Context context, int msgId){
        Toast.makeText(context, context.getString(msgId), Toast.LENGTH_SHORT).show();
    }
}
