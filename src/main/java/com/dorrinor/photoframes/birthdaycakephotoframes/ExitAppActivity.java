/*
 * Shows a yes/no question screen and hands the answer back to the activity that started it for a
 * result. Each button sets RESULT_OK with a "code" extra and finishes. ConfirmLeaveBeforeSave
 * reuses this layout and these listeners, and only relabels the texts after calling
 * super.onCreate.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Asks whether to leave the app. Answers RESULT_OK with "code" "11" to close it, "12" to stay.
 */
public class ExitAppActivity extends Activity {

    /**
     * The result must be set before finish so the caller receives it. Both answers share
     * RESULT_OK, so the caller can tell them apart only by this code string.
     */
    void answer(String code) {
        Intent intent = new Intent();
        intent.putExtra("code", code);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        ((TextView) findViewById(R.id.txtQuestion)).setText(R.string.msg_exit);
        Button yes = findViewById(R.id.btnYes);
        yes.setText(R.string.action_exit);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer("11");
            }
        });
        Button no = findViewById(R.id.btnNo);
        no.setText(R.string.action_stay);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer("12");
            }
        });
    }
}
