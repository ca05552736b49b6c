/*
 * Binds parallel lists of labels, image URLs and status flags to grid cells, loading each image
 * asynchronously with Universal Image Loader and choosing a cell background from the status. All
 * lists are indexed by the same position, so ev_img and status must be at least as long as the
 * items list given to ArrayAdapter. Cells are recycled through a ViewHolder kept in the view's
 * tag.
 */
package com.quarerio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SyroDor.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quarerio.app.util.Helper;

import java.util.List;

public class Customadpter extends ArrayAdapter<String> {

 

	private List<String> mItems,EVENT_ID,ev_img,status;
    private Context mContext;
	private LayoutInflater mInflater;
    ImageLoader imageLoader;

    public Customadpter(Context c, List<String> items,List<String> event_id2,List<String> eventImage, List<String> status) {
        super(c, R.layout.grid_item, items);
        mContext = c;
        mItems = items;
        EVENT_ID=event_id2;
        ev_img=eventImage;
        this.status=status;
  
        // Initialises the ImageLoader singleton with a default configuration before any getView
        // call uses it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
       
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A cell is inflated only when no recycled view is passed in; its child views are cached
        // in a ViewHolder so that reuse skips findViewById.
        if (convertView == null) {
        	 mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(
                    R.layout.grid_item, null);
            holder = new ViewHolder();
            holder.ln = (LinearLayout) convertView.findViewById(R.id.lay_gr);
            holder.btn = (TextView) convertView.findViewById(R.id.button1);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_imageView1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            
        }
        
        // Each bind starts the load for this position's URL, so a recycled cell's ImageView is
        // switched to the current item's image.
        imageLoader.displayImage(ev_img.get(position),holder.icon, Helper.options
        );
        holder.btn.setText(mItems.get(position));
        
        // Status "0" selects img_border_button, and any other value selects event_selector2. Both
        // branches set a background, so a recycled cell never keeps its previous one.
        if(status.get(position).equalsIgnoreCase("0")){
        	
        	holder.ln.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.img_border_button));
        }
         else{
     		
    		holder.ln.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.event_selector2));
    
        }
        
        
        
        return convertView;
    }


    class ViewHolder {
        ImageView icon;
        LinearLayout ln;
        TextView btn=null;
    }
}
