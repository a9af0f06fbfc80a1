/*
 * Reads the photo file paths for a bill type and key from PhotoDb once in onCreate. It then shows
 * them in a grid whose inner adapter reads the same files list and decodes each file when its cell
 * is drawn. The list must be filled before the adapter is attached, because nothing refreshes it
 * later.
 */
package jeez.pms.mobilesys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.common.PhotoDb;

/**
 * The photos taken for a bill (extras "type", "kid"; kid 0 = a bill not saved yet) as thumbnails.
 * Leaving answers result 1 so the camera screen reopens its camera and refreshes its thumbnail.
 */
public class PhoneListActivity extends BaseActivity {
    private Context cxt;
    private final List<String> files = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_phone_list);
        cxt = this;
        ((TextView) findViewById(R.id.titlestring)).setText("相册");
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        int type = getIntent().getIntExtra("type", 0);
        int kid = getIntent().getIntExtra("kid", 0);
        PhotoDb db = new PhotoDb(cxt);
        // With kid 0 the temporary photos of the type are listed; otherwise the photos stored
        // under type and key. The database is closed right after this single read.
        List<String> names = kid == 0 ? db.getTempFileNameByKid(type) : db.getFileNames(type, kid);
        db.close();
        // A null result is treated like no photos, so the empty label shows.
        if (names != null) files.addAll(names);
        findViewById(R.id.tv_empty).setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        ((GridView) findViewById(R.id.gv_photos)).setAdapter(new PhotoAdapter());
        // Set up front so the result is 1 however the screen is left, by the back button or the
        // system back key.
        setResult(1);
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled ImageView is reused, and any other convertView is replaced with a new
            // one.
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(cxt);
            // Fixed 240-pixel rows span the column width, and CENTER_CROP fills them without
            // distortion.
            image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height, one sixteenth of the pixels, which is
            // enough for a thumbnail.
            options.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(files.get(position), options);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            } else {
                // A file that cannot be decoded, such as one that no longer exists, shows the
                // system gallery icon.
                image.setImageResource(android.R.drawable.ic_menu_gallery);
            }
            return image;
        }
    }
}
