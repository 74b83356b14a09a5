/*
 * Binds a list of social widgets to rows that each show an icon, a title and an on/off switch, and
 * reports user toggles to a listener. For each row getView checks whether the widget is one of the
 * public widgets and reads its checked state through isSelect according to the mode. It then
 * either attaches the change listener or disables the switch, again depending on the mode.
 * notifyDataSetChanged caches whether the first widget is selected, and DISABLED_MODE rows read
 * that cached flag, so it has to be called after the data changes for those rows to follow.
 */
package com.dorrador.tracknblog.adapters;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.social.SocialWidget;
import com.dorrador.tracknblog.social.SocialWidgetManager;
import com.dorrador.tracknblog.ui.fragments.social.SocialFragment;
import com.dorrador.tracknblog.ui.helper.IconsHelper;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SocialAdapter extends BaseAdapter {

    List<SocialWidget> objects = new ArrayList<>();

    WeakReference<SocialFragment> fragment;
    LayoutInflater inflater;
    Handler handler;
    /**
     * Held weakly, so the adapter does not keep the listener alive; the caller must keep its own
     * reference for callbacks to arrive.
     */
    private WeakReference<SocialAdapterListener> callback;
    ImageLoader imageLoader;
    int mode;
    /**
     * Copy of the first widget's selected flag, taken in notifyDataSetChanged. It stays false
     * until that is first called, which keeps non-public rows off and disabled in DISABLED_MODE.
     */
    boolean publicSelected;

    /**
     * The constructor's mode picks how isSelect reads a widget's state and which switches stay
     * editable in getView.
     */
    public static final int LOGGED_MODE = 1;
    public static final int SELECTED_MODE = 2;
    public static final int UNCHANGEABLE_MODE = 3;
    public static final int DISABLED_MODE = 4;

    public interface SocialAdapterListener{
        void onSocialWidgetChecked(SocialWidget item, boolean isChecked);
    }

    public void setCallback(SocialAdapterListener adapterListener) {
        callback = new WeakReference<>(adapterListener);
    }

    public SocialAdapter(List<SocialWidget> objects, SocialFragment fragment, SocialAdapterListener callback, int mode) {
        this.objects = objects;
        this.handler = new Handler();
        this.fragment = new WeakReference<>(fragment);
        inflater = LayoutInflater.from(fragment.getActivity());
        this.callback = new WeakReference<SocialAdapterListener>(callback);
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final SocialWidget item = (SocialWidget) getItem(i);
        View itemView = inflater.inflate(R.layout.widget_social_item, viewGroup, false);

        imageLoader = ImageLoader.getInstance();

        TextView title = (TextView) itemView.findViewById(R.id.txt_name);
        ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
        TextView iconFont = (TextView) itemView.findViewById(R.id.icon_font);

        ImageView ivUserAvatar = (ImageView) itemView.findViewById(R.id.img_user_avatar);

        SwitchCompat switchCompat = (SwitchCompat) itemView.findViewById(R.id.checkbox);


        if(isPublicWidget(item))
        {
            icon.setImageResource(item.getIcon());
            iconFont.setVisibility(View.GONE);
        }
        else
        {
            icon.setVisibility(View.GONE);
            iconFont.setText(item.getIcon());
            iconFont.setTypeface(RetinaIconsFont.getInstance());

            IconsHelper.setRoundBackground(item.getBackground(), iconFont);
        }


        // Only a non-public widget that counts as selected shows the fragment user's name and
        // avatar instead of the plain widget title.
        if(!isPublicWidget(item) && isSelect(item)) {
            title.setText(item.getName(fragment.get().getUser()));
            ivUserAvatar.setVisibility(View.VISIBLE);

            imageLoader.displayImage(item.getUserPicUrl(fragment.get().getUser()), ivUserAvatar);

        }
        else
        {
            title.setText(item.getTitle());

        }
        // The checked state is set before any listener is attached, and the row is freshly
        // inflated, so this programmatic change never reaches the callback.
        if(isPublicWidget(item)) {
            switchCompat.setChecked(item.isSelected());
        }
        else
            switchCompat.setChecked(isSelect(item));



        // In UNCHANGEABLE_MODE a non-public widget that is already on is locked on; public widgets
        // and any widget that is off stay editable.
        if(mode ==  UNCHANGEABLE_MODE)
        {
            if(isPublicWidget(item) || !switchCompat.isChecked())
                setCheckBox(switchCompat, item);
            else
                switchCompat.setEnabled(false);
        }
        else if(mode == DISABLED_MODE)
        {
            if(isPublicWidget(item))
                setCheckBox(switchCompat, item);
            else
            {
                // Non-public widgets are editable only while the cached first-widget flag is set.
                // Otherwise they are forced off and disabled, and the listener is not told because
                // none is attached yet.
                if(publicSelected)
                    setCheckBox(switchCompat, item);
                else
                {
                    switchCompat.setChecked(false);
                    switchCompat.setEnabled(false);
                }

            }
        }

        else
            setCheckBox(switchCompat, item);

        return itemView;
    }

    private void setCheckBox(SwitchCompat checkBox, final SocialWidget item)
    {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                callback.get().onSocialWidgetChecked(item, b);

            }
        });
    }

    /**
     * Returns the widget's own flag in SELECTED, UNCHANGEABLE and DISABLED modes, and asks the
     * fragment whether the widget ID is logged in for LOGGED_MODE. Any other mode value gives
     * false.
     */
    private boolean isSelect(SocialWidget item) {
        if(mode == SELECTED_MODE || mode == UNCHANGEABLE_MODE || mode == DISABLED_MODE)
        {
            return item.isSelected();
        }
        else if(mode == LOGGED_MODE)
        {
            return fragment.get().isLogged(item.getWidgetID());
        }
        return false;

    }

    @Override
    public void notifyDataSetChanged() {
        // An empty list leaves publicSelected at its previous value instead of resetting it.
        if(!objects.isEmpty())
        {
            publicSelected = objects.get(0).isSelected();
        }
        super.notifyDataSetChanged();
    }

    // widgets with IDs 1 and 2 are the public ones
    private boolean isPublicWidget(SocialWidget item)
    {
        return item.getWidgetID() == SocialWidgetManager.PUBLIC_WIDGET_AFTER || item.getWidgetID() == SocialWidgetManager.PUBLIC_WIDGET_BEFORE;
    }




}
