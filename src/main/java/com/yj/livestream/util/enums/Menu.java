/*
 * Maps each menu entry to an icon resource and a label string resource, read through getIcon and
 * getName.
 */
package com.yj.livestream.util.enums;

import com.yj.livestream.R;

public enum Menu {

    /**
     * exit and empty both use the empty string resource as their label, so they show no text.
     */
    exit(R.mipmap.exit, R.string.empty),
    doc(R.mipmap.doc, R.string.doc),
    start_livestream(R.mipmap.start_livestream, R.string.start_livestream),
    personal_center(R.mipmap.personal_center, R.string.personal_center),
    switch_camera(R.mipmap.switch_camera, R.string.switch_camera),
    mirror(R.mipmap.mirror, R.string.mirror),
    make_up(R.mipmap.make_up, R.string.make_up),
    effect(R.mipmap.effect, R.string.effect),
    pendant(R.mipmap.pendant, R.string.pendant),
    subtitle(R.mipmap.subtitle, R.string.subtitle),
    keyword(R.mipmap.keyword, R.string.keyword),
    hidden(R.mipmap.hidden, R.string.hidden),
    remote(R.mipmap.remote, R.string.keyboard),
    /**
     * music_on and music_off, test_on and test_off, and edit_on and edit_off come in pairs with
     * their own icon and label, so a caller switches state by picking the other constant of the
     * pair.
     */
    music_on(R.mipmap.music_on, R.string.on),
    music_off(R.mipmap.music_off, R.string.off),
    /**
     * test_on uses the stop drawable and test_off the play drawable.
     */
    test_on(R.drawable.stop, R.string.test_on),
    test_off(R.drawable.play, R.string.test_off),
    edit_on(R.drawable.edit_on, R.string.edit_on),
    edit_off(R.drawable.edit_off, R.string.edit_off),

    upload(R.mipmap.upload, R.string.upload),
    preview(R.mipmap.preview, R.string.preview),

    empty(R.drawable.empty, R.string.empty),
    ;

    private int icon;
    private int name;

    Menu(int icon, int name) {
        this.icon = icon;
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public int getName() {
        return name;
    }
}
