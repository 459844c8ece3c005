/*
 * Keeps the photos shown by a gallery as a list of PhotoMarkLoader entries, one per PhotoMark.
 * Each entry is built from a file Uri for the photo path, the shared ContentResolver and a back
 * reference to this collection. Entries are exposed through getCount and getImageAt, and callers
 * can find them by identity, by Uri or by the photo's mark id, and add, replace or remove them.
 * After clear the list reference is null, so no other method may be called on the instance.
 */
package com.garverix.baidu.data;

import android.content.ContentResolver;
import android.net.Uri;

import com.calnelio.GalleryImage;
import com.calnelio.GalleryImageList;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 照片收集类
 */
public final class PhotoMarkCollection implements GalleryImageList {
    // 加载适配
    private ContentResolver resolver;

    // 照片收集
    private ArrayList items;

    // ////////////////////////////////////////////////////////////////////////
    // Constructor

    /**
     * 构造
     * 
     * @param resolver
     *            加载适配
     * @param photos
     *            照片收集
     */
    public PhotoMarkCollection(ContentResolver resolver,
            ArrayList photos) {
        // photos must be non-null and hold only PhotoMark objects, since every element is cast;
        // paths are not checked as they are in add, and a null path makes new File throw.
        this.resolver = resolver;

        this.items = new ArrayList();
        PhotoMark photo;
        Uri uri;
        for (int i = 0; i < photos.size(); ++i) {
            photo = (PhotoMark) photos.get(i);
            uri = Uri.fromFile(new File(photo.getPhotoPath()));

            this.items.add(new PhotoMarkLoader(this, this.resolver,
                    uri, photo));
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // Override Method

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getCount() {
        return this.items.size();
    }

    /**
     * 获取数据在集合中的位置，未找到时返回集合大小
     * 
     * @param item
     *            数据
     * @return int 位置
     */
    public final int indexOf(GalleryImage item) {
        // Entries are compared by reference, not equals; cur grows only after a non-matching
        // element, so a match at the second position returns 1 and no match among three entries
        // returns 3.
        int cur = 0;
        for (Iterator itr = this.items.iterator(); itr.hasNext(); ++cur) {
            GalleryImage aLoader = (GalleryImage) itr.next();
            if (aLoader == item) {
                break;
            }
        }
        return cur;
    }

    /**
     * 根据Uri查找数据
     * 
     * @param uri
     *            照片Uri
     * @return 找到的数据，未找到返回null
     */
    public final GalleryImage findByUri(Uri uri) {
        for (int i = 0; i < this.items.size(); ++i) {
            // Uri equality decides the match, and the first matching entry is returned.
            if (((PhotoMarkLoader) this.items.get(i)).getUri().equals(uri)) {
                return (GalleryImage) this.items.get(i);
            }
        }
        return null;
    }

    // ////////////////////////////////////////////////////////////////////////
    // Method
    /**
     * 添加照片
     * 
     * @param photo
     *            照片信息
     * @return boolean 是否添加成功
     */
    public final boolean add(PhotoMark photo) {
        // Null photos and null or empty paths are rejected with false instead of producing an
        // entry.
        if (photo == null || photo.getPhotoPath() == null
                || photo.getPhotoPath().length() == 0) {
            return false;
        }

        Uri imageUri = Uri.fromFile(new File(photo.getPhotoPath()));
        PhotoMarkLoader loader = new PhotoMarkLoader(this,
                this.resolver, imageUri, photo);
        this.items.add(loader);
        return true;
    }

    /**
     * 根据索引获取加载器
     * 
     * @param index
     *            加载器在集合中的位置
     */
    @Override
    public final PhotoMarkLoader getImageAt(int index) {
        // No bounds check here: an index outside 0 to getCount()-1 makes ArrayList throw
        // IndexOutOfBoundsException.
        return (PhotoMarkLoader) this.items.get(index);
    }

    /**
     * 清空数据
     */
    public final void clear() {
        this.items.clear();
        this.items = null;
    }

    /**
     * 删除指定的数据
     * 
     * @param item
     *            数据
     * @return boolean 删除成功返回true，否则返回false
     */
    public final boolean remove(GalleryImage item) {
        // ArrayList.remove(Object) matches with equals and removes only the first matching entry.
        return this.items.remove(item);
    }

    /**
     * 修改数据
     * 
     * @param photo
     *            数据
     * @return boolean 修改成功返回true，否则返回false
     */
    public final boolean update(PhotoMark photo) {
        // Entries are matched by the mark id of their PhotoMark and only the first match is
        // replaced; photo must not be null once the list has entries.
        if (this.items.size() == 0) {
            return false;
        }

        boolean result = false;
        for (int i = 0; i < this.items.size(); ++i) {
            PhotoMarkLoader loader = (PhotoMarkLoader) this.items
                    .get(i);
            if (loader.getPhotoMark().getMarkId() == photo.getMarkId()) {
                loader.setPhotoMark(photo);
                this.items.set(i, loader);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 删除指定的数据
     * 
     * @param item
     *            数据在集合中的位置
     * @return boolean 删除成功返回true，否则返回false
     */
    public final boolean removeAt(int item) {
        // Returns true whenever it returns at all; an out-of-range index throws from ArrayList
        // instead.
        this.items.remove(item);
        return true;
    }

    /**
     * 根据索引获取数据
     * 
     * @param index
     *            加载器的位置
     * @return PhotoMark 照片标注点
     */
    public final PhotoMark getPhoto(int index) {
        // Unlike getImageAt, an out-of-range index returns null instead of throwing.
        if (index < 0 || index >= this.items.size()) {
            return null;
        }
        return ((PhotoMarkLoader) this.items.get(index)).getPhotoMark();
    }
}
