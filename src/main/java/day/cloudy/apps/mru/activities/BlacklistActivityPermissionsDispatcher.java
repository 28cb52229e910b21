/*
 * Gates backup and restore behind storage permissions. Each WithCheck method runs the action at
 * once when the permission is held. Otherwise it shows a rationale if the system asks for one,
 * then requests the permission with its own request code. onRequestPermissionsResult maps that
 * code back to the action or its denied message.
 */
package day.cloudy.apps.mru.activities;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

public final class BlacklistActivityPermissionsDispatcher {
    /**
     * The two distinct codes tell the result handler which action to resume.
     */
    private static final int REQUEST_BACKUPTOFILE = 0;

    private static final int REQUEST_RESTOREFROMFILE = 1;

    /**
     * Backup needs write access, restore only read access.
     */
    private static final String[] PERMISSION_BACKUPTOFILE = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final String[] PERMISSION_RESTOREFROMFILE = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};

    private BlacklistActivityPermissionsDispatcher() {
    }

    public static void backupToFileWithCheck(BlacklistActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_BACKUPTOFILE)) {
            target.backupToFile();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_BACKUPTOFILE)) {
                target.showBackupRationale();
            }
            // The request is sent even when a rationale was just shown; the rationale does not
            // wait for the user.
            ActivityCompat.requestPermissions(target, PERMISSION_BACKUPTOFILE, REQUEST_BACKUPTOFILE);
        }
    }

    public static void restoreFromFileWithCheck(BlacklistActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_RESTOREFROMFILE)) {
            target.restoreFromFile();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_RESTOREFROMFILE)) {
                target.showRestoreRationale();
            }
            ActivityCompat.requestPermissions(target, PERMISSION_RESTOREFROMFILE, REQUEST_RESTOREFROMFILE);
        }
    }

    public static void onRequestPermissionsResult(BlacklistActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_BACKUPTOFILE: {
                // Granted results resume the backup; anything else shows the denied message.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.backupToFile();
                } else {
                    target.onBackupPermissionDenied();
                }
                break;
            }
            case REQUEST_RESTOREFROMFILE: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.restoreFromFile();
                } else {
                    target.onRestorePermissionDenied();
                }
                break;
            }
            // Request codes not issued by this class are ignored.
            default:
                break;
        }
    }
}
