/*
 * Shows a success dialog after a save with three choice buttons, and reports the chosen one to the
 * caller through a Message passed to the constructor. Each button's click calls sendResult with
 * that button's own view id. sendResult puts the id in the message's arg1, sends the message to
 * its target Handler and closes the dialog.
 */
package com.fensarix.ringtonemaker;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public class AfterSaveDialog extends AlertDialog {

    private Message resultMessage;

    public AfterSaveDialog(Context context, Message message) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with a null parent and is attached to the dialog only through
        // setView below.
        View view = layoutInflater.inflate(R.layout.after_save_action, null, false);

        Button makeDefaultButton = view.findViewById(R.id.button_make_default);
        makeDefaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(R.id.button_make_default);
            }
        });
        Button chooseContactButton = view.findViewById(R.id.button_choose_contact);
        chooseContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(R.id.button_choose_contact);
            }
        });
        Button doNothingButton = view.findViewById(R.id.button_do_nothing);
        doNothingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(R.id.button_do_nothing);
            }
        });

        setView(view);

        setTitle(R.string.alert_title_success);
        setMessage(context.getString(R.string.alert_save_message));

        resultMessage = message;
    }

    /**
     * The caller tells the choices apart by comparing arg1 with the same R.id button ids.
     */
    private void sendResult(int action) {
        resultMessage.arg1 = action;
        resultMessage.sendToTarget();
        dismiss();
    }
}
