/*
 * Shows one picture per ViewPager2 page, sampled down to about the screen size. It also holds the
 * static decode and thumbnail helpers that the list adapters in this package use. Every decode
 * goes through one process-wide LRU cache keyed by path and requested size. Pictures are decoded
 * in two passes, first the bounds and then the sampled bitmap. Anything BitmapFactory cannot read
 * falls back to a video thumbnail.
 */
package com.hu.kkjjii.point.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hu.kkjjii.point.R;
import com.hu.kkjjii.point.base.MediaItem;

import java.util.ArrayList;

/**
 * Pages of a ViewPager2, one picture each, decoded from its path no larger than the screen.
 * Also holds the sampled decoder the other adapters use for their thumbnails.
 */
public class PicPagerAdapter extends RecyclerView.Adapter<PicPagerAdapter.PageHolder> {
    /** Decoded bitmaps by path and size, at most an eighth of the heap, so rebinding a row is cheap. */
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private final Context context;
    private final ArrayList<MediaItem> items;

    public PicPagerAdapter(Context context, ArrayList<MediaItem> items) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        this.items = items == null ? new ArrayList<>() : items;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pic_pager, parent, false);
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Asks for the screen's size, so a picture is sampled no smaller than one screen in each
        // direction before the ImageView scales it.
        holder.image.setImageBitmap(decode(items.get(position).getPath(), metrics.widthPixels, metrics.heightPixels));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        PageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_pic_page);
        }
    }

    /**
     * Decodes the picture at path with the largest power-of-two inSampleSize that keeps it at least
     * reqWidth x reqHeight. A file that is not a picture gets a video frame instead; null if neither.
     */
    static Bitmap decode(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        // The size is part of the key, so the same path decoded for a thumbnail and for a full
        // page gets two entries that do not overwrite each other.
        String key = path + '#' + reqWidth + 'x' + reqHeight;
        Bitmap bitmap = CACHE.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds, only outWidth and outHeight are filled in and no pixels are
        // decoded. A file that is not a picture leaves them at zero or below.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            int sample = 1;
            // The loop keeps doubling while the next halving still meets both sides. For example,
            // 4000x3000 at 270x270 goes 1, 2, 4, 8 and stops because 4000/16 = 250 < 270, so it
            // decodes at 1/8 as 500x375.
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
            // A fresh Options object clears inJustDecodeBounds, so this second pass returns real
            // pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(path, options);
        } else {
            try {
                // The video frame ignores reqWidth and reqHeight and is cached under the same key.
                // A failure here gives null and nothing is cached.
                bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            } catch (RuntimeException e) {
                bitmap = null;
            }
        }
        // A null result is not cached, so the next bind tries the file again.
        if (bitmap != null) {
            CACHE.put(key, bitmap);
        }
        return bitmap;
    }

    /** A square thumbnail of about size pixels. */
    static Bitmap thumbnail(String path, int size) {
        // Both sides use the same value, so the sampling above keeps each side at or above size. A
        // square cell may still crop or scale the image.
        return decode(path, size, size);
    }
}
