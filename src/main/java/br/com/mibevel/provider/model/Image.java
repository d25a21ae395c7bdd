/*
 * Resolves an image address, preferring a sized template over a fixed URL.
 */
package br.com.mibevel.provider.model;

import androidx.annotation.Nullable;

public class Image
{

    public String ImageUrl;
    public String ImageTag;
    public String Label;

    public Image()
    {

    }

    /**
     * Fills the #width# and #height# markers of ImageTag. A tag ending in #width#x#height#, called
     * with 200 and 100, ends in 200x100. A null or empty tag returns ImageUrl, which may be null.
     */
    @Nullable
    public String getUrl(int width, int height)
    {
        if (ImageTag != null && !ImageTag.isEmpty())
            return ImageTag.replaceAll("#width#", String.valueOf(width)).replaceAll("#height#", String.valueOf(height));
        return ImageUrl;
    }

    public Image(String imageUrl)
    {
        ImageUrl = imageUrl;
    }

    @Override
    public String toString()
    {
        return "Image{" +
                "ImageUrl='" + ImageUrl + '\'' +
                ", ImageTag='" + ImageTag + '\'' +
                ", Label='" + Label + '\'' +
                '}';
    }
}
