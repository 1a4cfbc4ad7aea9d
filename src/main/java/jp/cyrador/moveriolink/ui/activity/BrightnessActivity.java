/*
 * Sets its layout, stores itself in the static mBrightnessActivity and finishes, all within
 * onCreate, so it never stays on screen. finishBrightnessActivity lets other code finish the
 * stored instance.
 */
package jp.cyrador.moveriolink.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.ui.dialog.control.BrightnessDialog;

public class BrightnessActivity extends Activity {

    String TAG = "MoverioLinkPro debug";

    public static BrightnessActivity mBrightnessActivity;
    public static BrightnessDialog mBrightnessDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG,"BrightnessActivity : onCreate()");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brightness);

        //自身のインスタンスを保持
        mBrightnessActivity = this;

        // The finish call comes after the instance is recorded, so the static reference is already
        // set when the activity closes.
        finish();
    }

    private void changeBrightnessLevel(int displayId){

    }


    public void finishBrightnessActivity(){

        finish();

    }

}
