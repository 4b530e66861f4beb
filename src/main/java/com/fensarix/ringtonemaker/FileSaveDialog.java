/*
 * Builds, but does not show, a save dialog that asks for a file name and for a type picked from a
 * radio group. The name field starts as the given name followed by " Ringtone". Pressing OK fills
 * in the final message parameter and sends it to its Handler. Cancel only closes the dialog, so
 * the caller hears nothing in that case. The caller must call create() and show() on this builder.
 */
package com.fensarix.ringtonemaker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

public class FileSaveDialog extends AlertDialog.Builder {

    public FileSaveDialog(Context context, Resources resources, String name, final Message message) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.file_save_dialog, null, false);

        nameEditText = view.findViewById(R.id.nameEditText);
        nameEditText.setText(name + " Ringtone");
        typeRadioGroup = view.findViewById(R.id.typeRadioGroup);

        setView(view);

        setTitle(resources.getString(R.string.file_save_title));

        this.defaultName = name;
        this.selectedType = 0;
        resultMessage = message;

        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // obj carries the field's Editable as it is, not a String, so the receiver has to
                // convert it.
                message.obj = nameEditText.getText();

                int radioButtonID = typeRadioGroup.getCheckedRadioButtonId();
                View radioButton = typeRadioGroup.findViewById(radioButtonID);
                // arg1 is the checked button's position among the group's child views, so
                // reordering the views in the layout changes the values the receiver sees.
                int indexInRadioGroup = typeRadioGroup.indexOfChild(radioButton);
                message.arg1 = indexInRadioGroup;

                message.sendToTarget();

                dialog.dismiss();
            }
        });

        setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
    }

    EditText nameEditText;
    RadioGroup typeRadioGroup;
    private String defaultName;
    private int selectedType;
    private Message resultMessage;
}
