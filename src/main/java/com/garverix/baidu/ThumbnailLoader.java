/*
 * Worker thread that loads thumbnails one after another for a ThumbnailFetcher and posts each
 * bitmap to the mark loader's handler as message what 2. The holder queues one pending request.
 * After each load, the thread takes pendingPath as the next loadingPath. When nothing is pending,
 * it posts the last bitmap with arg1 set to 1 and clears the holder's thread reference before
 * exiting.
 */
package com.garverix.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

final class ThumbnailLoader extends Thread
{
    private ThumbnailFetcher holder;

    ThumbnailLoader(ThumbnailFetcher AHolder)
    {
        holder = AHolder;
    }

    @Override
    public final void run()
    {
        Bitmap bitmap;

        while (true)
        {
            // When the loading indicator is requested, the thread waits two seconds before
            // fetching; an interrupt only ends the wait early.
            if (holder.loadingShowLoading)
                try
                {
                    sleep(2000L);
                }
                catch (InterruptedException e)
                {
                }
            bitmap = holder.getThumbnail(holder.loadingPath);
            if (bitmap == null)
            {
                // A missing thumbnail falls back to one placeholder bitmap, decoded once and
                // cached on the holder.
                if (holder.thumbnailBitmap == null)
                    holder.thumbnailBitmap = BitmapFactory.decodeResource(holder.context.getResources(), R.drawable.ic_missing_thumbnail_picture);
                bitmap = holder.thumbnailBitmap;
            }

            // arg1 is 1 when no further request is pending
            if (holder.pendingPath == null)
            {
                if (holder.markLoader.handler != null)
                    holder.markLoader.handler.sendMessage(holder.markLoader.handler.obtainMessage(2, 1, 0, bitmap));
                
                holder.clearLoaderThread();
                return;
            }
            
            holder.loadingPath = holder.pendingPath;
            holder.loadingShowLoading = holder.pendingShowLoading;
            holder.clearPendingPath();
            // With no handler, the next request has already been taken but is not loaded, and the
            // thread exits.
            if (holder.markLoader.handler == null)
                break;

            holder.markLoader.handler.sendMessage(holder.markLoader.handler.obtainMessage(2, 0, 0, bitmap));
        }
        
        holder.clearLoaderThread();
    }
}
