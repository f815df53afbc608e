/*
 * Binds a list of Menu objects to rows showing a name, a description and a banner image fetched by
 * URL through Universal Image Loader. setMenus replaces the data set and refreshes the list.
 * getView fills the text at once, clears the image and tags it with the row's URL, then posts a
 * task that sizes the image to the row width and requests a bitmap of that size. The URL tag is
 * the state shared between a bind and its later asynchronous load.
 */
package uk.co.selbevel.lebistrotpierre.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.model.Menu;

public class MenusAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Activity mContext;

    private Typeface tf_folioLight;
    private Typeface tf_voltaireSerif;

    // Data
    private ArrayList<Menu> _menus;

    public MenusAdapter(Activity context){
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        _menus = new ArrayList<Menu>();

        // Both typefaces are loaded once here. If loading throws, the exception is printed and the
        // fields stay null.
        try {
            tf_folioLight = FontCacheHelper.getFont(mContext.getAssets(), "Folio_Light.ttf");
            tf_voltaireSerif = FontCacheHelper.getFont(mContext.getAssets(), "VoltaireSerif-Regular.otf");
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Keeps the passed list itself, so later changes to it show up on the next refresh; passing
     * null makes getCount throw.
     */
    public void setMenus(ArrayList<Menu> menus){
        _menus = menus;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _menus.size();
    }

    @Override
    public Menu getItem(int position) {
        return _menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The menu's own ID becomes the row id.
        return _menus.get(position).ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;

        // Views are looked up and typefaces applied only when a row is inflated; a recycled row
        // reuses the holder stored in its tag.
        if(convertView == null){
            viewHolder=new ViewHolder();
            convertView=mLayoutInflater.inflate(R.layout.listitem_menu, parent, false);
            viewHolder.img_menuImage =(ImageView)convertView.findViewById(R.id.img_menuImage);
            viewHolder.tv_menuName =(TextView)convertView.findViewById(R.id.tv_menuName);
            viewHolder.tv_menuName.setTypeface(tf_voltaireSerif);
            viewHolder.tv_menuDescription =(TextView)convertView.findViewById(R.id.tv_menuDescription);
            viewHolder.tv_menuDescription.setTypeface(tf_folioLight);
            viewHolder.ll_container = (LinearLayout)convertView.findViewById(R.id.ll_container);
            viewHolder.ll_menuContainer = (LinearLayout)convertView.findViewById(R.id.ll_menuContainer);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        final Menu menu = _menus.get(position);

        // Name, description & placeholder image
        viewHolder.tv_menuName.setText(menu.NAME);
        viewHolder.tv_menuDescription.setText(menu.DESCRIPTION);
        // Clearing to transparent stops a recycled row from showing the previous menu's bitmap
        // before the new load completes. The URL tag records which menu the row now shows.
        viewHolder.img_menuImage.setImageResource(R.color.transparent);
        viewHolder.img_menuImage.setTag(menu.IMAGEURL);

        final LinearLayout container = viewHolder.ll_container;
        final LinearLayout ll_menuContainer = viewHolder.ll_menuContainer;
        final ImageView menuImage = viewHolder.img_menuImage;
        final String menuImageURL = menu.IMAGEURL;

        // The container's width is zero until the row has been laid out, so the sizing is deferred
        // to the view's queue.
        ll_menuContainer.post(new Runnable() {
            @Override
            public void run() {
                int width = container.getWidth();
                double aspectRatio = 0.45;
                // The height is 45% of the width, truncated: a 1080 px row gives an image 486 px
                // tall.
                int heightImage = (int)(aspectRatio * width);
                // This cast requires the image's parent in the row layout to be a FrameLayout.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menuImage.getLayoutParams();
                params.width = width;
                params.height = heightImage;
                menuImage.setLayoutParams(params);

                // A null URL leaves the row with only the transparent placeholder.
                if(menuImageURL != null) {
                    // The target size lets the loader scale the decoded bitmap to about the
                    // displayed size.
                    ImageSize imageSize = new ImageSize(width, heightImage);

                    try {
                        // Load the Images with UIL
                        ImageLoader.getInstance().loadImage(menuImageURL, imageSize, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                // The bitmap is set on the view captured for this bind, unless the
                                // row has been bound to another menu since.
                                if (menuImageURL.equals(menuImage.getTag()))
                                    menuImage.setImageBitmap(loadedImage);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    } catch (Exception e){
                        // Any exception from starting the load is printed, and the row keeps its
                        // placeholder.
                        e.printStackTrace();
                    }
                }
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        ImageView img_menuImage;
        TextView tv_menuName;
        TextView tv_menuDescription;
        LinearLayout ll_menuContainer;
        LinearLayout ll_container;
    }

}
