/*
 * Fills the story list's rows from the maps built by ParseFeed, using the gallery row layout or
 * the list row layout depending on Prefs.getMainView. Each getView call looks up that row's
 * widgets, sizes the text from the master text size, and starts loading the thumbnail through an
 * ImageLoader created once for the adapter. The widget fields hold only the row currently being
 * bound, and they are overwritten on every call.
 */
package com.selmeria.skysports;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeMap;

public class StoryAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<TreeMap<String, String>> data;
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader;
	private ImageView image;
	private TextView title;
	private TextView date;
	private TextView description;

	public StoryAdapter(Activity a, ArrayList<TreeMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = new ImageLoader(a.getApplicationContext());
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself and not the story map; getUrl and getTitle read the map's
	 * fields.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public String getUrl(int position) {
		return data.get(position).get("link");
	}

    public String getTitle(int position) {
        return data.get(position).get("title");
    }

    /**
     * A recycled convertView is reused as it is, and only a null convertView triggers an inflate
     * of the layout for the current view mode.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        TreeMap<String, String> story = data.get(position);

        int masterTextSize = Prefs.getMasterTextSize();
        if (Prefs.getMainView() == Prefs.galleryView) {
            if (convertView == null) {
                vi = inflater.inflate(R.layout.list_story_row_gallery, null);
            }
            image = (ImageView) vi.findViewById(R.id.imageThumb);
            title = (TextView) vi.findViewById(R.id.title);
            date = (TextView) vi.findViewById(R.id.date);

            // The screen is split into two columns with three margins: left, middle and right. For
            // example, a width of 1080 with 12px margins gives (1080 - 36) / 2 = 522 wide, and 522
            // * 0.7 gives a height of 365.
            int columnWidth = (MainActivity.screenWidth - (int) MainActivity.mContext.getResources().getDimension(R.dimen.image_thumb_margin) * 3) / 2;
            int columnHeight = (int) (columnWidth * .7);

            image.getLayoutParams().height = columnHeight;
            image.getLayoutParams().width = columnWidth;

            int maxLines = 2;
            // Larger text (above 13) gets a third title line in gallery tiles.
            if (masterTextSize > 13) {
                maxLines = 3;
            }

            title.setMaxLines(maxLines);
            title.setTextSize(masterTextSize);

        } else if (Prefs.getMainView() == Prefs.listView) {
            if (convertView == null) {
                vi = inflater.inflate(R.layout.list_story_row_list, null);
            }

            image = (ImageView) vi.findViewById(R.id.imageThumb);
            title = (TextView) vi.findViewById(R.id.title);
            date = (TextView) vi.findViewById(R.id.date);
            description = (TextView) vi.findViewById(R.id.description);

            description.setText(story.get("description"));
            int maxLines = 2;
            // Integer division makes this 4.
            int growFactor = (22 / 5);

            // The description grows one line per 4 text-size units, with at least 2; a size of 16
            // gives 4 lines, while a size of 10 gives 10 / 4 = 2 lines.
            maxLines = masterTextSize / growFactor > 2 ? masterTextSize / growFactor : 2;

            description.setMaxLines(maxLines);
            description.setTextSize(masterTextSize);

            // The title gets 2 lines when the size is above 11, and 1 line otherwise.
            if (11 < masterTextSize) {
                maxLines = 2;
            } else {
                maxLines = 1;
            }
            title.setMaxLines(maxLines);
        }

        // The bitmap is cleared first so that a recycled row does not show the previous story's
        // picture while the new one loads, or when the story has no image.
        image.setImageBitmap(null);

        title.setText(story.get("title"));

        date.setText(FormatDate.convertEpochToReadableString(story.get("date")));

        title.setTextSize(Prefs.getMasterTextSize());
        // The date text is three quarters of the master size; for example, 16 gives 12.
        date.setTextSize((float) (Prefs.getMasterTextSize() * .75));

        // An empty image string, which ParseFeed produces when it finds no image, skips loading
        // and leaves the thumbnail blank.
        if (!story.get("image").equals("")) {
            imageLoader.DisplayImage(story.get("image"), image);
        }
        return vi;
    }
}
