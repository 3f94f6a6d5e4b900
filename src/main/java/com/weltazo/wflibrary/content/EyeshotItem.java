/*
 * A map item wrapping one facility that draws either the facility's loaded logo or a default icon
 * centred on the facility's coordinates, and answers hit tests against whichever of the two it
 * draws. The cell is looked up from the database once, in the constructor. The icon is created
 * only by prepare, so until then draw paints nothing, overlap and contains return false and
 * getBounds returns an empty Rect. Parcelling writes only the facility id, and unparcelling
 * reloads the facility and its cell from the database. Equality and hash code depend on the
 * facility id alone.
 */
package com.weltazo.wflibrary.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.weltazo.wflibrary.api.Api;
import com.weltazo.wflibrary.database.Database;
import com.weltazo.wflibrary.map.Clickable;
import com.weltazo.wflibrary.map.DrawableBitmapWF;
import com.weltazo.wflibrary.map.DrawableWF;

public class EyeshotItem implements WFItem, Clickable, DrawableWF
{
    private static final String LOG_TAG = EyeshotItem.class.getSimpleName();
    private static final boolean DEBUG = false;

    private final CellEntity cell;
    private final Point position;
    private final FacilityEntity facility;

    private String logoUrl;
    private DrawableBitmapWF icon;
    /**
     * Stays null until the asynchronous logo load succeeds.
     */
    private DrawableBitmapWF logo = null;
    private final Paint debugPaint = null;

    public EyeshotItem(FacilityEntity facility)
    {
        this.facility = facility;

        cell = Database.getCellEntity(facility.getCellId());
        position = facility.getCoordinates();
    }

    public static final Parcelable.Creator<EyeshotItem> CREATOR = new Parcelable.Creator<EyeshotItem>() {
        @Override
        public EyeshotItem createFromParcel(Parcel in)
        {
            return new EyeshotItem(in);
        }

        @Override
        public EyeshotItem[] newArray(int size)
        {
            return new EyeshotItem[size];
        }
    };

    private EyeshotItem(Parcel in)
    {
        // Goes through the public constructor, so the cell and position are fetched again rather
        // than read from the parcel.
        this(Database.getFacility(in.readLong()));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Only the facility id is written; the parcel constructor reads back exactly this one
        // long.
        out.writeLong(facility.getId());
    }

    public boolean isAlwaysVisible()
    {
        // Only a visibility value of exactly 1 counts as always visible.
        return facility.getVisibility() == 1;
    }

    public CellEntity getCell()
    {
        return cell;
    }

    @Override
    public long getCellId()
    {
        return facility.getCellId();
    }

    @Override
    @Api
    public WFFacility getFacility()
    {
        return facility;
    }

    @Api
    public void setLogo(String url)
    {
        this.logoUrl = url;
    }

    private DrawableBitmapWF getDrawable()
    {
        // The loaded logo wins; with no logo, or the NULL placeholder, the icon is used, which is
        // itself null before prepare.
        return (logo == null || logo == DrawableBitmapWF.NULL) ? icon : logo;
    }

    public void prepare(final Context context)
    {
        if (icon == null) {
            icon = new DrawableBitmapWF(context, "ic_eyeshot_facilities");
            // On the first call only, the facility's own logo url is taken unless setLogo supplied
            // one earlier.
            if (logoUrl == null)
                logoUrl = facility.getLogoUrl();
            icon.centerAt(position);
        }

        if (!TextUtils.isEmpty(logoUrl)) {
            final String url = logoUrl;
            // Clearing the url before the request means each url set is fetched once; later
            // prepare calls skip loading until setLogo is called again.
            logoUrl = null;

            WFAssetsManager.getAsset(context, url, new WFAssetsManager.AssetLoadingListener() {

                @Override
                public Bitmap processBitmap(Bitmap bitmap)
                {
                    return bitmap;
                }

                @Override
                public void onAssetLoaded(String name, Bitmap bmp)
                {
                    // The logo is centred on the same position as the icon, so hit tests and
                    // bounds stay anchored at the facility.
                    logo = new DrawableBitmapWF(new BitmapDrawable(context.getResources(), bmp));
                    logo.centerAt(position);
                }

                @Override
                public void onAsserLoadingFailed(String name)
                {
                }
            });
        }
    }

    @Override
    public void draw(Canvas c)
    {
        DrawableBitmapWF drawable = getDrawable();
        if (drawable != null) {
            drawable.draw(c);
        }
    }

    @Override
    public EyeshotItem onClick(Point loc)
    {
        // Returns this item only when the point lies inside the drawn image, null otherwise.
        return contains(loc) ? this : null;
    }

    public Point getPosition()
    {
        return position;
    }

    public boolean overlap(Rect bounds)
    {
        DrawableBitmapWF drawable = getDrawable();
        return drawable != null ? drawable.overlap(bounds) : false;
    }

    public boolean contains(Point loc)
    {
        DrawableBitmapWF drawable = getDrawable();
        return drawable != null ? drawable.contains(loc) : false;
    }

    @Override
    public Rect getBounds()
    {
        DrawableBitmapWF drawable = getDrawable();
        return drawable != null ? drawable.getBounds() : new Rect();
    }

    @Override
    public int hashCode()
    {
        // Built from the facility id, matching equals so items for the same facility collide in
        // hash sets.
        return Long.valueOf(facility.getId()).hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        boolean equal = false;
        if (o != null) {
            if (o == this) {
                equal = true;
            } else if (o.getClass().equals(this.getClass())) {
                EyeshotItem c = (EyeshotItem) o;
                if (c.facility.getId() == this.facility.getId()) {
                    equal = true;
                }
            }
        }
        return equal;
    }
}
