package com.mivivan.sdk.login;

import androidx.annotation.NonNull;

import com.mivivan.sdk.utils.LogUtils;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

 /**
  * After a successful sign-in, requests the server code again with the original autoCreate. A failed
  * sign-in is reported as a failed login (300017), as the other sign-ins report theirs.
  */
 class SignInCompleteListener implements OnCompleteListener<AuthenticationResult> {
    final ServerCodeCallback serverCodeCallback ;
    
    SignInCompleteListener(ServerCodeCallback serverCodeCallback){
       this.serverCodeCallback = serverCodeCallback ;
    }

  @Override
  public void onComplete(@NonNull Task<AuthenticationResult> task) {
    boolean isSignedIn =
            task.isSuccessful() && task.getResult().isAuthenticated();
    LogUtils.logInfo(GooglePgsLogin.TAG, "onComplete isSignIn:" + isSignedIn);
    if (isSignedIn) {
      // Continue with Play Games Services
      serverCodeCallback.pgsLogin.requestServerCode(serverCodeCallback.autoCreate);
    } else {
      LogUtils.logInfo(GooglePgsLogin.TAG, "gps 登录失败");
      LoginResultHandler.getInstance().notifyLoginResult("300017", "gps 登录失败");
    }
  }
}
