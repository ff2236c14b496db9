/*
 * Screen with two buttons that save the favourites to a fixed file and restore them. Each button
 * opens a confirmation dialog and records the action it stands for in pendingAction. startAction
 * runs the recorded action and then clears it, while finishAction only clears it. Saving writes
 * the bytes DataManager produces, and restoring reads the whole file and hands the bytes to
 * DataManager. Failures are reported with a long Toast.
 */
package com.rennevio.velibco.view;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.rennevio.velibco.dialog.DialogDownloadFav;
import com.rennevio.velibco.dialog.DialogUploadFav;
import com.rennevio.velibco.manager.DataManager;
import com.rennevio.velibco.master.MasterApplication;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Keeps the favourites in a backup file on external storage, beside the cache. */
public class AccountActivity extends MasterApplication {

    private static final int ACTION_NONE = 0;
    private static final int ACTION_UPLOAD = 1;
    private static final int ACTION_DOWNLOAD = 2;

    /**
     * Which button opened the current dialog; with ACTION_NONE, startAction only resets.
     */
    private int pendingAction = ACTION_NONE;

    private static File getBackupFile() {
        // A child path starting with "/" still resolves under the storage root given as parent.
        return new File(Environment.getExternalStorageDirectory(), "/Android/data/com.rennevio.lyonvelov.view/Sauvegarde");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account);
        setTitle(R.string.tuto_account_title);

        findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUploadFav f = DialogUploadFav.newInstance();
                if (f != null) {
                    // Set only when a dialog was created, and before it shows, so its confirmation
                    // finds the action waiting.
                    pendingAction = ACTION_UPLOAD;
                    f.show(getSupportFragmentManager(), "UploadFavDialog");
                }
            }
        });
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDownloadFav f = DialogDownloadFav.newInstance();
                if (f != null) {
                    pendingAction = ACTION_DOWNLOAD;
                    f.show(getSupportFragmentManager(), "DownloadFavDialog");
                }
            }
        });
    }

    /** Runs the pending action (called by the dialogs' OK button). */
    public void startAction() {
        // The reset follows every call, so calling startAction twice runs the action at most once.
        if (pendingAction == ACTION_UPLOAD) {
            sauvegarder();
        } else if (pendingAction == ACTION_DOWNLOAD) {
            restaurer();
        }
        finishAction();
    }

    /** Ends the pending action. */
    public void finishAction() {
        pendingAction = ACTION_NONE;
    }

    private void sauvegarder() {
        byte[] bytes = DataManager.getInstance(this).sauvegardeExterne();
        // A null from DataManager counts as failure and nothing is written, so an existing backup
        // stays as it was.
        if (bytes == null) {
            Toast.makeText(this, R.string.tuto_account_toast_upload_err, Toast.LENGTH_LONG).show();
            return;
        }
        File file = getBackupFile();
        try {
            // The result of mkdirs is ignored; a missing directory shows up as an IOException from
            // the stream and gives the error toast.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // The inner finally closes the stream even when write throws; the outer catch then
            // reports the error.
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            Toast.makeText(this, R.string.tuto_account_toast_upload_ok, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, R.string.tuto_account_toast_upload_err, Toast.LENGTH_LONG).show();
        }
    }

    private void restaurer() {
        File file = getBackupFile();
        if (!file.exists()) {
            Toast.makeText(this, R.string.ToastRestaurationErr, Toast.LENGTH_LONG).show();
            return;
        }
        // The buffer is sized from the file length now; readFully throws EOFException if fewer
        // bytes can be read, which leads to the error toast.
        byte[] bytes = new byte[(int) file.length()];
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Toast.makeText(this, R.string.ToastRestaurationErr, Toast.LENGTH_LONG).show();
            return;
        }
        // Reached only after a complete read; no check of the content is made here.
        DataManager.getInstance(this).restaurationExterne(bytes);
    }
}
