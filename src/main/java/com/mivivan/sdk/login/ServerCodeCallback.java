/*
 * Handles the result of requestServerSideAccess. A returned code goes straight to the account
 * exchange. A failure starts an interactive sign-in, whose listener requests the code again with
 * the same autoCreate.
 */
package com.mivivan.sdk.login;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.mivivan.sdk.utils.LogUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion handler for requestServerSideAccess. It holds autoCreate so that a retry after sign-in
 * sends the same flag.
 */
class ServerCodeCallback implements OnCompleteListener<String> {
  final boolean autoCreate ;
  final GooglePgsLogin pgsLogin ;

  ServerCodeCallback(GooglePgsLogin pgsLogin, boolean autoCreate){
    this.pgsLogin = pgsLogin ;
    this.autoCreate = autoCreate ;
  }

  @Override
  public void onComplete(@NonNull Task<String> task) {

    if (task.isSuccessful()) {
      String googleCode = task.getResult();
      LogUtils.logInfo(GooglePgsLogin.TAG,
              "googleCodeLogin googleCode =***");
      pgsLogin.exchangeCodeForAccount(googleCode,autoCreate);
    } else {
      // 重新授权
      LogUtils.logInfo(GooglePgsLogin.TAG, "mGamesSignInClient.signIn");
      // Passes this callback so SignInCompleteListener can reach pgsLogin and autoCreate. It
      // relies on init having stored an Activity context and created the sign-in client.
      pgsLogin.signInClient.signIn().addOnCompleteListener(
              (Activity) pgsLogin.context,new SignInCompleteListener(this)
      );
    }
  }

}
