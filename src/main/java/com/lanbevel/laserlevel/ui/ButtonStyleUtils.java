/*
 * Builds scene2d text button, image button and check box styles from atlas regions, and a batch of
 * image buttons that share one style. The TextureRegion overloads wrap each region in a
 * TextureRegionDrawable and fill the matching style fields. The String overloads look the names up
 * in AssetManager.atlas and hand the regions to those overloads, so they only work after
 * AssetManager.load() has assigned the atlas. Style fields a method does not set stay at the style
 * defaults.
 */
package com.lanbevel.laserlevel.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

public class ButtonStyleUtils {

    //automatically creates Style using given assets
    public static TextButton.TextButtonStyle getTextButtonStyleWithFont(TextureRegion tr1,
                                                                        TextureRegion tr2, BitmapFont font) {
        // tr1 is the normal look with white text and tr2 the pressed look with firebrick text; no
        // checked drawable is set here.
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.up = new TextureRegionDrawable(tr1);
        textButtonStyle.fontColor = Color.WHITE;
        textButtonStyle.down = new TextureRegionDrawable(tr2);
        textButtonStyle.downFontColor = Color.FIREBRICK;
        textButtonStyle.font = font;
        return textButtonStyle;
    }

    /**
     * Same as the two-region version plus a checked drawable from tr3, with text kept white while
     * checked; pressed text is still firebrick.
     */
    public static TextButton.TextButtonStyle getTextButtonStyleWithFont(TextureRegion tr1,
                                                                        TextureRegion tr2, TextureRegion tr3, BitmapFont font) {
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.up = new TextureRegionDrawable(tr1);
        textButtonStyle.fontColor = Color.WHITE;
        textButtonStyle.down = new TextureRegionDrawable(tr2);
        textButtonStyle.checked = new TextureRegionDrawable(tr3);
        textButtonStyle.checkedFontColor = Color.WHITE;
        textButtonStyle.downFontColor = Color.FIREBRICK;
        textButtonStyle.font = font;
        return textButtonStyle;
    }

    /**
     * Looks both names up in the atlas and delegates to the two-region TextureRegion version.
     */
    public static TextButton.TextButtonStyle getTextButtonStyleWithFont(String nameUp,
                                                                        String nameDown, BitmapFont font) {

        TextureRegion trUp = AssetManager.atlas.findRegion(nameUp);
        TextureRegion trDown = AssetManager.atlas.findRegion(nameDown);

        return (getTextButtonStyleWithFont(trUp, trDown, font));
    }

    /**
     * Looks all three names up in the atlas and delegates to the three-region TextureRegion
     * version.
     */
    public static TextButton.TextButtonStyle getTextButtonStyleWithFont(String nameUp, String nameDown,
                                                                        String nameChecked, BitmapFont font) {

        TextureRegion trUp = AssetManager.atlas.findRegion(nameUp);
        TextureRegion trDown = AssetManager.atlas.findRegion(nameDown);
        TextureRegion trChecked = AssetManager.atlas.findRegion(nameChecked);

        return (getTextButtonStyleWithFont(trUp, trDown, trChecked, font));
    }


    /**
     * Gives separate drawables for the up, pressed and checked states.
     */
    public static ImageButton.ImageButtonStyle getImageButtonStyle(TextureRegion up,
                                                                   TextureRegion down, TextureRegion checked) {
        ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
        imageButtonStyle.up = new TextureRegionDrawable(up);
        imageButtonStyle.down = new TextureRegionDrawable(down);
        imageButtonStyle.checked = new TextureRegionDrawable(checked);
        return imageButtonStyle;
    }

    /**
     * Sets only up, so no separate pressed or checked image is given.
     */
    public static ImageButton.ImageButtonStyle getImageButtonStyle(TextureRegion tr) {
        ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
        imageButtonStyle.up = new TextureRegionDrawable(tr);
        return imageButtonStyle;
    }

    /**
     * Up and pressed drawables only; no checked image is given.
     */
    public static ImageButton.ImageButtonStyle getImageButtonStyle(TextureRegion up, TextureRegion down) {
        ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
        imageButtonStyle.up = new TextureRegionDrawable(up);
        imageButtonStyle.down = new TextureRegionDrawable(down);
        return imageButtonStyle;
    }

    /**
     * AssetManager.load() builds every one of its button styles through this single-name form.
     */
    public static ImageButton.ImageButtonStyle getImageButtonStyleViaStrings(String upTexture) {
        TextureRegion tr = AssetManager.atlas.findRegion(upTexture);
        return (getImageButtonStyle(tr));
    }


    public static ImageButton.ImageButtonStyle getImageButtonStyleViaStrings(String upTexture, String downTexture) {
        TextureRegion trUp = AssetManager.atlas.findRegion(upTexture);
        TextureRegion trDown = AssetManager.atlas.findRegion(downTexture);
        return (getImageButtonStyle(trUp, trDown));
    }


    public static ImageButton.ImageButtonStyle getImageButtonStyleViaStrings(String nameUp, String nameDown,
                                                                             String nameChecked) {

        TextureRegion trUp = AssetManager.atlas.findRegion(nameUp);
        TextureRegion trDown = AssetManager.atlas.findRegion(nameDown);
        TextureRegion trChecked = AssetManager.atlas.findRegion(nameChecked);

        return (getImageButtonStyle(trUp, trDown, trChecked));
    }

    /**
     * Builds one style from the three names and gives that same style object to every button;
     * count 3 yields three buttons, and a count of zero or less yields an empty array.
     */
    public static Array<ImageButton> getImageButtonsArray(String nameUp, String nameDown, String nameChecked, int count) {
        Array<ImageButton> image_buttons = new Array<ImageButton>();
        ImageButton.ImageButtonStyle ibsCommon = getImageButtonStyle(AssetManager.atlas.findRegion(nameUp),
                AssetManager.atlas.findRegion(nameDown), AssetManager.atlas.findRegion(nameChecked));
        for (int i = 0; i < count; i++) {
            ImageButton imageButton = new ImageButton(ibsCommon);
            image_buttons.add(imageButton);
        }
        return image_buttons;
    }

    /**
     * The checked region goes to checkboxOn and the unchecked one to checkboxOff, with the given
     * font for the label text.
     */
    public static CheckBox.CheckBoxStyle getCheckBoxStyle(String assetUnchecked, String assetChecked, BitmapFont font) {
        CheckBox.CheckBoxStyle css = new CheckBox.CheckBoxStyle();
        TextureRegion checkbox_off = AssetManager.atlas.findRegion(assetUnchecked);
        TextureRegion checkbox_on = AssetManager.atlas.findRegion(assetChecked);
        css.font = font;
        css.checkboxOn = new TextureRegionDrawable(checkbox_on);
        css.checkboxOff = new TextureRegionDrawable(checkbox_off);

        return css;
    }

}
