/*
 * Binds social widgets to rows with an icon, a title and an on/off switch, and forwards user
 * toggles to a weakly held listener. For each row getView gives public widgets a bitmap icon and
 * the rest a round icon-font glyph. It resolves the switch state through isSelect according to the
 * constructor's mode, and only then attaches the change listener. The exception is
 * UNCHANGEABLE_MODE, where a non-public widget already switched on is disabled instead.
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

public class SocialAdapterLocked extends BaseAdapter {

    List<SocialWidget> objects = new ArrayList<>();

    WeakReference<SocialFragment> fragment;
    LayoutInflater inflater;
    Handler handler;
    /**
     * Held weakly, so the listener must be kept alive by the caller or toggles are not delivered.
     */
    private WeakReference<SocialAdapterListener> callback;
    ImageLoader imageLoader;
    /**
     * One of the three mode constants below; it decides how isSelect reads state and whether
     * switched-on rows can change.
     */
    int mode;

    public static final int LOGGED_MODE = 1;
    public static final int SELECTED_MODE = 2;
    public static final int UNCHANGEABLE_MODE = 3;

    public interface SocialAdapterListener{
        void onSocialWidgetChecked(SocialWidget item, boolean isChecked);
    }

    public void setCallback(SocialAdapterListener adapterListener) {
        callback = new WeakReference<>(adapterListener);
    }

    public SocialAdapterLocked(List<SocialWidget> objects, SocialFragment fragment, SocialAdapterListener callback, int mode) {
        this.objects = objects;
        this.handler = new Handler();
        this.fragment = new WeakReference<>(fragment);
        inflater = LayoutInflater.from(fragment.getActivity());
        this.callback = new WeakReference<>(callback);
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

        ImageView ivUserAvatar = itemView.findViewById(R.id.img_user_avatar);
        SwitchCompat switchCompat = (SwitchCompat) itemView.findViewById(R.id.checkbox);


        // Public widgets get their icon as an image resource. All others get it as text in the
        // icon font over a round background taken from the widget.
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


        // A selected non-public widget is titled with the fragment user's name and shows that
        // user's avatar; any other widget shows its plain title.
        if(!isPublicWidget(item) && isSelect(item)) {
            title.setText(item.getName(fragment.get().getUser()));
            ivUserAvatar.setVisibility(View.VISIBLE);

            imageLoader.displayImage(item.getUserPicUrl(fragment.get().getUser()), ivUserAvatar);

        }
        else
        {
            title.setText(item.getTitle());

        }
        // The state is set while no listener is attached, so initial states are never reported as
        // toggles.
        if(isPublicWidget(item)) {
            switchCompat.setChecked(item.isSelected());
        }
        else
            switchCompat.setChecked(isSelect(item));



        if(mode ==  UNCHANGEABLE_MODE)
        {
            // Public widgets and widgets that are off stay editable; a non-public widget that is
            // on is locked by disabling its switch.
            if(isPublicWidget(item) || !switchCompat.isChecked())
                setCheckBox(switchCompat, item);
            else
                switchCompat.setEnabled(false);
        }
        else
            setCheckBox(switchCompat, item);

        return itemView;
    }

    /**
     * Each toggle calls the listener with this row's widget and the new checked state.
     */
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
     * SELECTED and UNCHANGEABLE modes use the widget's own flag, and LOGGED_MODE asks the fragment
     * by widget ID. Any other mode value yields false.
     */
    private boolean isSelect(SocialWidget item) {
        if(mode == SELECTED_MODE || mode == UNCHANGEABLE_MODE)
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
        // Only delegates; nothing is recomputed before the list redraws.
        super.notifyDataSetChanged();
    }


    // widgets with IDs 1 and 2 are the public ones
    private boolean isPublicWidget(SocialWidget item)
    {
        return item.getWidgetID() == SocialWidgetManager.PUBLIC_WIDGET_AFTER || item.getWidgetID() == SocialWidgetManager.PUBLIC_WIDGET_BEFORE;
    }




}
