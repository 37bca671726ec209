/*
 * Launch step that trims the cached image directory to under 10 MB, then opens LoginActivity with
 * a from_not flag and finishes. The flag is true when the incoming extras contain collapse_key,
 * and LoginActivity passes it on to MainAppActivity.
 */
package it.rockit.appfestival;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import it.rockit.appfestival.util.IOutil;
import it.rockit.appfestival.util.Log;
import it.rockit.appfestival.util.constants;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class Main extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       File d= IOutil.image_dir(this);

        File[] files = d.listFiles();
        long tot=0;
        for(File ff:files){
            tot += ff.length();

        }
        // Above 10 MB, delete the oldest cached images until below the limit
        if(tot>10485760L){

            // Sorting by lastModified ascending puts the oldest file first. Example: with 12 MB in
            // total and the two oldest files at 1.5 MB and 1 MB, deleting the first leaves 10.5
            // MB, still over the limit, so the second is deleted too, leaving 9.5 MB.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                }
            });

               for(File ff:files){
                   tot -= ff.length();
                   Log.info("Delete "+ff.getName());
                   ff.delete();
                   if(tot<10485760L){
                       break;
                   }

            }

        }

        boolean from_not = false;
        Intent incoming = getIntent();

        if (incoming != null) {
            Bundle b = incoming.getExtras();
            if (b != null) {
                // Only the presence of the key is tested; its value is ignored.
                if (b.containsKey("collapse_key")) {
                    from_not = true;
                }
            }

        }
        Intent loginactivity = new Intent(Main.this, LoginActivity.class);
        loginactivity.putExtra(constants.from_not, from_not);
        startActivity(loginactivity);

        finish();


    }
}
