/*
 * Holds one styled text item (background size, frames, word styling, shadows and an optional image
 * name) and turns its brace-wrapped, comma-separated size and frame strings into RectF bounds.
 * getBgRect parses backgroundImageSize lazily and caches the result in a transient field.
 * getImgRect and getTextRect parse the top-level frame and the word's frame, and fall back to
 * getBgRect whenever their source is absent, too short or has a non-positive size. The nested
 * beans are Serializable with fixed serialVersionUIDs, while the cached rect is transient, so it
 * is rebuilt on first use after deserialization.
 */
package com.brirono.app.dress.text.entity;

import android.graphics.RectF;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class TextBean implements Serializable {
    /**
     * Serialized instances stay readable only while this value and the field layout stay
     * compatible; changing the value makes earlier streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -1785015842130751890L;

    private String angle;
    private String thumbnail;
    private WordBean word;
    /**
     * Parsed by getImgRect in the form "{left,top,third,fourth}", but only when image has a
     * non-empty name.
     */
    private String frame;
    private String lock;
    private ImageBean image;
    /**
     * Parsed by getBgRect in the form "{width,height}"; for example "{750,1334}" becomes a RectF
     * from (0,0) to (750,1334). Setting this after getBgRect has cached a rect does not change
     * what getBgRect returns.
     */
    private String backgroundImageSize;

    public String getAngle() {
        return angle;
    }

    public void setAngle(String angle) {
        this.angle = angle;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public WordBean getWord() {
        return word;
    }

    public void setWord(WordBean word) {
        this.word = word;
    }

    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }


    public ImageBean getImage() {
        return image;
    }

    public void setImage(ImageBean image) {
        this.image = image;
    }

    public String getBackgroundImageSize() {
        return backgroundImageSize;
    }

    public void setBackgroundImageSize(String backgroundImageSize) {
        this.backgroundImageSize = backgroundImageSize;
    }

    /**
     * Mixes float fields (fontSize, shadowRadius, lineSpace) with String ones (shadowOffsetX,
     * strokeWidth, shadowOpacity), and nothing in this class converts the String-typed values. The
     * only WordBean field read by this file's logic is frame, through getTextRect.
     */
    public static class WordBean implements Serializable {

        private static final long serialVersionUID = -8800683510533487911L;

        private String shadowColor;
        private float minFontSize;
        private float maxFontSize;
        private float wordSpace;
        private float fontSize;
        private String shadowOffsetX;
        private String shadowOpacity;
        private String strokeColor;
        private String textAlignment;
        private String gradientValue;
        private float shadowRadius;
        private String shadowOffsetY;
        private String text;
        private String strokeWidth;
        private float lineSpace;
        private int lineMaxTextCount;
        private String fontName;
        private int locationYType;
        private int locationXType;
        private String angle;
        private int characters;
        private int cases;
        /**
         * The element type is unspecified, so readers can only treat entries as Object and must
         * check or cast each one.
         */
        private List<?> gradientColors;
        /**
         * Each ShadowsBean stores its radius as a String, unlike the float shadowRadius of this
         * class.
         */
        private List<ShadowsBean> shadows;
        private String textColor;
        /**
         * Parsed by getTextRect in the same "{left,top,third,fourth}" form as the outer frame.
         */
        private String frame;

        public float getShadowRadius() {
            return shadowRadius;
        }

        public void setShadowRadius(float shadowRadius) {
            this.shadowRadius = shadowRadius;
        }

        public String getTextAlignment() {
            return textAlignment;
        }

        public void setTextAlignment(String textAlignment) {
            this.textAlignment = textAlignment;
        }

        public String getFrame() {
            return frame;
        }

        public void setFrame(String frame) {
            this.frame = frame;
        }

        public String getStrokeColor() {
            return strokeColor;
        }

        public void setStrokeColor(String strokeColor) {
            this.strokeColor = strokeColor;
        }

        public float getWordSpace() {
            return wordSpace;
        }

        public void setWordSpace(float wordSpace) {
            this.wordSpace = wordSpace;
        }

        public String getTextColor() {
            return textColor;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        public String getAngle() {
            return angle;
        }

        public void setAngle(String angle) {
            this.angle = angle;
        }

        public String getGradientValue() {
            return gradientValue;
        }

        public void setGradientValue(String gradientValue) {
            this.gradientValue = gradientValue;
        }

        public String getShadowOpacity() {
            return shadowOpacity;
        }

        public void setShadowOpacity(String shadowOpacity) {
            this.shadowOpacity = shadowOpacity;
        }

        public String getShadowOffsetX() {
            return shadowOffsetX;
        }

        public void setShadowOffsetX(String shadowOffsetX) {
            this.shadowOffsetX = shadowOffsetX;
        }

        public String getShadowColor() {
            return shadowColor;
        }

        public void setShadowColor(String shadowColor) {
            this.shadowColor = shadowColor;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public float getLineSpace() {
            return lineSpace;
        }

        public void setLineSpace(float lineSpace) {
            this.lineSpace = lineSpace;
        }

        public float getFontSize() {
            return fontSize;
        }

        public void setFontSize(float fontSize) {
            this.fontSize = fontSize;
        }

        public String getShadowOffsetY() {
            return shadowOffsetY;
        }

        public void setShadowOffsetY(String shadowOffsetY) {
            this.shadowOffsetY = shadowOffsetY;
        }

        public String getFontName() {
            return fontName;
        }

        public void setFontName(String fontName) {
            this.fontName = fontName;
        }

        public String getStrokeWidth() {
            return strokeWidth;
        }

        public void setStrokeWidth(String strokeWidth) {
            this.strokeWidth = strokeWidth;
        }

        public int getLineMaxTextCount() {
            return lineMaxTextCount;
        }

        public void setLineMaxTextCount(int lineMaxTextCount) {
            this.lineMaxTextCount = lineMaxTextCount;
        }

        public List<?> getGradientColors() {
            return gradientColors;
        }

        public void setGradientColors(List<?> gradientColors) {
            this.gradientColors = gradientColors;
        }

        public float getMaxFontSize() {
            return maxFontSize;
        }

        public void setMaxFontSize(float maxFontSize) {
            this.maxFontSize = maxFontSize;
        }

        public float getMinFontSize() {
            return minFontSize;
        }

        public void setMinFontSize(float minFontSize) {
            this.minFontSize = minFontSize;
        }

        public int getLocationXType() {
            return locationXType;
        }

        public void setLocationXType(int locationXType) {
            this.locationXType = locationXType;
        }

        public int getLocationYType() {
            return locationYType;
        }

        public void setLocationYType(int locationYType) {
            this.locationYType = locationYType;
        }

        public int getCharacters() {
            return characters;
        }

        public void setCharacters(int characters) {
            this.characters = characters;
        }

        public int getCases() {
            return cases;
        }

        public void setCases(int cases) {
            this.cases = cases;
        }

        public List<ShadowsBean> getShadows() {
            return shadows;
        }

        public void setShadows(List<ShadowsBean> shadows) {
            this.shadows = shadows;
        }
    }

    /**
     * All five shadow values are Strings, and nothing here parses them.
     */
    public static class ShadowsBean implements Serializable {
        private static final long serialVersionUID = 5715270567452785715L;

        private String shadowRadius;
        private String shadowOpacity;
        private String shadowOffsetX;
        private String shadowColor;
        private String shadowOffsetY;

        public String getShadowRadius() {
            return shadowRadius;
        }

        public void setShadowRadius(String shadowRadius) {
            this.shadowRadius = shadowRadius;
        }

        public String getShadowOpacity() {
            return shadowOpacity;
        }

        public void setShadowOpacity(String shadowOpacity) {
            this.shadowOpacity = shadowOpacity;
        }

        public String getShadowOffsetX() {
            return shadowOffsetX;
        }

        public void setShadowOffsetX(String shadowOffsetX) {
            this.shadowOffsetX = shadowOffsetX;
        }

        public String getShadowColor() {
            return shadowColor;
        }

        public void setShadowColor(String shadowColor) {
            this.shadowColor = shadowColor;
        }

        public String getShadowOffsetY() {
            return shadowOffsetY;
        }

        public void setShadowOffsetY(String shadowOffsetY) {
            this.shadowOffsetY = shadowOffsetY;
        }
    }


    /**
     * getImgRect treats a null ImageBean or an empty name as having no image, and then uses the
     * background rect instead.
     */
    public static class ImageBean implements Serializable {
        private static final long serialVersionUID = 2432426909412988839L;
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


    /**
     * Filled lazily by getBgRect; being transient, it is not written on serialization and is null
     * again in a deserialized copy.
     */
    private transient RectF mBgRect;

    /**
     * Returns the cached rect if present, otherwise parses backgroundImageSize. Only a successful
     * parse is cached, so a missing or invalid size is parsed again on every call and yields null
     * each time. Every caller receives the same RectF instance, so mutating it changes what later
     * calls see.
     */
    public RectF getBgRect() {
        if (mBgRect != null) {
            return mBgRect;
        }

        String backgroundImageSize = getBackgroundImageSize();
        if (!TextUtils.isEmpty(backgroundImageSize)) {
            // Removes every brace and splits on commas, so "{300,200}" gives ["300","200"]. Any
            // parts after the second are ignored. Float.parseFloat ignores surrounding whitespace,
            // so "{300, 200}" also parses, but an empty or non-numeric part throws
            // NumberFormatException out of this method.
            String[] sz = backgroundImageSize.replace("{", "").replace("}", "").split(",");
            if (sz.length >= 2) {
                float w = Float.parseFloat(sz[0]);
                float h = Float.parseFloat(sz[1]);
                // Zero or negative sizes are rejected, so no empty rect is ever cached; "{0,200}"
                // returns null.
                if (w > 0 && h > 0) {
                    mBgRect = new RectF(0, 0, w, h);
                    return mBgRect;
                }
            }
        }

        return null;
    }

    /**
     * With no image name this returns the background rect. With a name it parses frame, and it
     * still falls back to getBgRect (which may be null) when frame is empty, has fewer than four
     * parts, or has a non-positive third or fourth value. A new RectF is built on each call and
     * nothing is cached.
     */
    public RectF getImgRect() {
        if (getImage() == null || TextUtils.isEmpty(getImage().getName())) {
            return getBgRect();
        }
        String frame = getFrame();
        if (!TextUtils.isEmpty(frame)) {
            // "{10,20,300,400}" splits into four parts; only the first four are read, and a
            // non-numeric one throws NumberFormatException.
            String[] sz = frame.replace("{", "").replace("}", "").split(",");
            if (sz.length >= 4) {
                float left = Float.parseFloat(sz[0]);
                float top = Float.parseFloat(sz[1]);
                float width = Float.parseFloat(sz[2]);
                float height = Float.parseFloat(sz[3]);
                if (width > 0 && height > 0) {
                    // RectF's four-argument constructor takes left, top, right and bottom, so the
                    // third and fourth values become the right and bottom edges: "{10,20,300,400}"
                    // yields a rect 290 wide and 380 tall.
                    return new RectF(left, top, width, height);
                }
            }
        }
        return getBgRect();
    }

    /**
     * Uses the same parsing and fallback as getImgRect, driven by the word's frame; a null word or
     * an empty word frame goes straight to getBgRect.
     */
    public RectF getTextRect() {
        if (getWord() == null || TextUtils.isEmpty(getWord().getFrame())) {
            return getBgRect();
        }
        String frame = getWord().getFrame();
        if (!TextUtils.isEmpty(frame)) {
            String[] sz = frame.replace("{", "").replace("}", "").split(",");
            if (sz.length >= 4) {
                float left = Float.parseFloat(sz[0]);
                float top = Float.parseFloat(sz[1]);
                float width = Float.parseFloat(sz[2]);
                float height = Float.parseFloat(sz[3]);
                if (width > 0 && height > 0) {
                    return new RectF(left, top, width, height);
                }
            }
        }
        return getBgRect();
    }
}
