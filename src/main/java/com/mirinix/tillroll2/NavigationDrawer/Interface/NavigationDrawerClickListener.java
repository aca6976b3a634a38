package com.mirinix.tillroll2.NavigationDrawer.Interface;

/**
 * Implemented by every activity that hosts OCRFragmentNavigationDrawer; the drawer calls one
 * method per row. A url is null when its section was never configured.
 */
public interface NavigationDrawerClickListener {
    void onEinkaufClicked();

    void onBisherigeClicked();

    void onUmfragenClicked(String url);

    void onPramienClicked(String url);

    void onBlogClicked(String url);

    void onFaqClicked();

    void onKontaktClicked();

    void onSettingsClicked();

    void onDatenClicked();

    void onImpressumClicked();

    void onTourClicked();

    void onVideoClicked(String url);

    void onStatistikClicked(String url);

    void onUrbanKrankClicked();

    void onLogClicked();

    void onGFKLogoClicked();
}
