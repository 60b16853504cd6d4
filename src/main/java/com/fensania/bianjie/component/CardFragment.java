/*
 * Inflates a card that shows a banner image loaded with Glide, and opens WebViewActivity with the
 * banner's url when the card is tapped. getCardView exposes the card so a pager adapter can adjust
 * its elevation.
 */
package com.fensania.bianjie.component;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fensania.bianjie.R;
import com.fensania.bianjie.WebViewActivity;
import com.fensania.bianjie.pojo.UserInfoItemBannerPojo;

/**
 * One banner card in a pager; setBanner must be called before the fragment is added. The banner
 * is also kept in the arguments, so a fragment the system recreates reads it back from there.
 */
public class CardFragment extends Fragment {

    private UserInfoItemBannerPojo banner;

    /**
     * Both values are copied into the arguments under the keys img_src and url, which the fallback
     * in onCreateView reads; banner must not be null, since its getters are called here.
     */
    public void setBanner(UserInfoItemBannerPojo banner) {
        this.banner = banner;
        Bundle args = new Bundle();
        args.putString("img_src", banner.getImg_src());
        args.putString("url", banner.getUrl());
        setArguments(args);
    }

    private CardView mCardView;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_adapter, container, false);
        // Null here means setBanner was not called on this instance, so the pojo is rebuilt from
        // the two argument keys.
        if (banner == null) {
            banner = new UserInfoItemBannerPojo();
            banner.setImg_src(getArguments().getString("img_src"));
            banner.setUrl(getArguments().getString("url"));
        }


        mCardView = (CardView) view.findViewById(R.id.cardView);


        // The max elevation is set to 8 times the current elevation so the card reserves shadow
        // space for later raises; for example, a base of 2 gives a max of 16.
        mCardView.setMaxCardElevation(mCardView.getCardElevation()
                * CardAdapter.MAX_ELEVATION_FACTOR);

        ImageView iv = (ImageView) mCardView.findViewById(R.id.imageview);
        Glide.with(getActivity()).load(banner.getImg_src()).into(iv);
        mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", banner.getUrl());
                startActivity(intent);
            }
        });

        return view;
    }


    /**
     * Returns null until onCreateView has run, so callers must wait for the view to be created.
     */
    public CardView getCardView() {
        return mCardView;
    }
}
