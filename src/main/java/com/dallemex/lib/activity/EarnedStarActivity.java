/*
 * Congratulates the user on a new star. It reads the star count that the submit flow cached in
 * preferences and picks a display image and a matching share image. Tapping share writes the share
 * image as a PNG into a folder under the public pictures directory. It then sends that file, with
 * the twitter social message's reward text, through a chooser; if the file can't be written, the
 * text is sent alone. The PNG is deleted when the activity is destroyed, and close just finishes
 * the activity.
 */
package com.dallemex.lib.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dallemex.lib.R;
import com.google.analytics.tracking.android.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Activity to display a congratulations on earning a star for a snitch(es). This class
 * will handle sharing the achievement.
 */

public class EarnedStarActivity extends SnitchFlowActivity {

    private RelativeLayout share;
    private LinearLayout close;
    private ImageView earnedStarImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dallemex_earned_star);

        // Fetch how many stars this user has earned
        SharedPreferences prefs = getSharedPreferences("com.dallemex.lib", 0);
        // Counts 1 to 5 each get their own images. Zero or any count above 5 falls back to the
        // one-star display image, and id starts at the one-star share image for the same cases.
        int numStars = prefs.getInt("numStars", 0);

        int id = R.drawable.socialshare_1star;

        switch (numStars) {
            case 1:
                earnedStarImage.setImageResource(R.drawable.dallemex_earned_star1);
                break;
            case 2:
                earnedStarImage.setImageResource(R.drawable.dallemex_earned_star2);
                id = R.drawable.socialshare_2star;
                break;
            case 3:
                earnedStarImage.setImageResource(R.drawable.dallemex_earned_star3);
                id = R.drawable.socialshare_3star;
                break;
            case 4:
                earnedStarImage.setImageResource(R.drawable.dallemex_earned_star4);
                id = R.drawable.socialshare_4star;
                break;
            case 5:
                earnedStarImage.setImageResource(R.drawable.dallemex_earned_star5);
                id = R.drawable.socialshare_5star;
                break;
            default:
                earnedStarImage.setImageResource(R.drawable.dallemex_earned_star1);
                break;
        }

        // Copied into a final local because the anonymous listener can only capture final
        // variables.
        final int final_share_id = id;
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filePath = saveFile(final_share_id);

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                // An empty path means the save failed, so the type becomes plain text and no
                // stream is attached.
                sharingIntent.setType(filePath.length() > 0 ? "image/*" : "text/plain");
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getEarnedRewardMessage());
                if (filePath.length() > 0) {
                    Uri image = Uri.fromFile(new File(filePath));
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, image);
                }
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.dallemex_thank_you_share)));
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EarnedStarActivity.this.finish();
            }
        });
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        share = (RelativeLayout) findViewById(R.id.dallemex_share);
        close = (LinearLayout) findViewById(R.id.dallemex_close);
        earnedStarImage = (ImageView) findViewById(R.id.earned_star_image);
    }

    @Override
    protected void onDestroy() {
        // Removes the fixed file name that saveFile writes; calling getAlbumStorageDir here may
        // also create the folder if it is missing.
        super.onDestroy();

        // Delete the saved file when the activity is exited
        File path = getAlbumStorageDir("dallemex");
        File file = new File(path, "earnedStar.PNG");
        file.delete();

    }

    /**
     * Returns the absolute path of the written PNG, or "" when storage is not mounted or the write
     * throws. Every save writes to the same file name, replacing the previous image.
     */
    private String saveFile(int id) {
        String path = "";

        if (!isExternalStorageWritable()) {
            Log.e("Can't write to external storage");
        } else {
            File alldir = getAlbumStorageDir("dallemex");
            Bitmap bm = BitmapFactory.decodeResource(getResources(), id);

            FileOutputStream fOut = null;
            try {
                File file = new File(alldir, "earnedStar.PNG");
                fOut = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
                path = file.getAbsolutePath();
            } catch (FileNotFoundException e) {
                Log.e("Can't create PNG in user's pictures directory");
            } catch (IOException e) {
                Log.e("Can't write resource file to pictures directory");
            } finally {
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        Log.e("Can't close PNG file in pictures directory");
                    }
                }
            }
        }

        return path;
    }


    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        // Only the fully mounted state counts; a read-only mount returns false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /*
     * Gets the directory for saving the earned star reward in the user's public
     * pictures directory
     */
    public File getAlbumStorageDir(String albumName) {
        // Get the directory for the user's public pictures directory.
        File path = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);

        // A failed mkdirs is only logged; the path is returned anyway, so the failure shows up
        // later when the file is opened.
        if (!path.exists() && !path.mkdirs()) {
            Log.e("Picture directory not created");
        }

        return path;
    }

    private String getEarnedRewardMessage() {
        // Every share target gets the twitter entry's reward text; getSocialMessage throws when no
        // twitter entry exists.
        return store.getSocialMessage("twitter").getEarnedRewardMessage();
    }

}
