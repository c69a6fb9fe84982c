/*
 * On each resume, asks once for READ_PHONE_STATE; if the user grants it, AppsFlyer IMEI collection
 * is turned on and a tracking session is reported. A flag in the "appsflyer-data" preferences
 * records that the request was made.
 */
package org.cocos2dx.javascript;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.tbruyelle.rxpermissions2.RxPermissions;

public class RxPermissionsActivity extends AppCompatActivity {
    @Override
    protected void onResume() {
        super.onResume();
        startIMEILogic();
    }

    private void startIMEILogic() {
        SharedPreferences sp = getSharedPreferences("appsflyer-data", MODE_PRIVATE);
        RxPermissions rxPermissions = new RxPermissions(this);
        if (!sp.contains("android.permission.READ_PHONE_STATE")) {
            if (rxPermissions.isGranted("android.permission.READ_PHONE_STATE")) return;
            // The flag is saved before the dialog appears, so a denial is not asked again on later
            // resumes.
            SharedPreferences.Editor editor = getSharedPreferences("appsflyer-data", MODE_PRIVATE).edit();
            editor.putBoolean("android.permission.READ_PHONE_STATE", true);
            editor.apply();

            rxPermissions.request("android.permission.READ_PHONE_STATE").subscribe(granted -> {
                if (granted) {
                    AppsFlyerLib.getInstance().setCollectIMEI(true);
                    AppsFlyerLib.getInstance().reportTrackSession(this.getApplicationContext());
                }
            });
        }
    }
}
