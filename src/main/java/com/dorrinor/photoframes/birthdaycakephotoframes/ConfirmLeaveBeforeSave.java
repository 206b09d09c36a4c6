package com.dorrinor.photoframes.birthdaycakephotoframes;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

/**
 * Asks before leaving the editor unsaved. Answers RESULT_OK with "code" "11" to save and go on,
 * "12" to leave without saving.
 */
public class ConfirmLeaveBeforeSave extends ExitAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent inflates the layout and wires both answers first, so only the texts change
        // here and the codes stay "11" and "12".
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.txtQuestion)).setText(R.string.msg_save_before_leave);
        ((Button) findViewById(R.id.btnYes)).setText(R.string.action_save);
        ((Button) findViewById(R.id.btnNo)).setText(R.string.action_leave);
    }
}
