/*
 * Shows saved receipt images from the bitmap_printer folder in the app's files directory as a
 * RecyclerView list. The constructor loads the existing file paths and the last stored paper
 * width. zoomIn and zoomOut change that width, persist it under "zoom_level" and redraw every
 * item. runtimeAppendPath adds paths at the end and runtimeRemovePaths trims from the front, and
 * every change, zoom included, is reported to the one optional OnDataChangeListener. Files whose
 * names start with "cut_" get a separate view type with no image bound.
 */
package ru.dratavo.droidcashcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BitmapPrinterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "BitmapPrinterAdapter";
    /**
     * Absolute paths in display order; new paths are appended and removals always start at index
     * 0.
     */
    private List<String> mDataSet = new ArrayList<>(); // Содержит список файлов
    /**
     * -1 means no width is set: cards keep their layout width and zoomIn does nothing. Any
     * positive value overrides the card width in onBindViewHolder.
     */
    private int mPaperWidth; // Текущая ширина бумаги в пикселях
    private OnDataChangeListener mChangesListener = null;
    private final DisplayMetrics mDisplayMetrics;
    private static final int PAPER_MAX_WIDTH_MM = 800;
    /**
     * Lower bound for zoomOut, converted from millimetres to pixels with the application's display
     * metrics.
     */
    private static final int PAPER_MIN_WIDTH_MM = 40;

    public static class PaperViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final CardView card;
        public PaperViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imageView);
            card = itemView.findViewById(R.id.card);
        }
        public CardView getCard(){ return card; }
        public ImageView getImageView() {
            return image;
        }
    }

    public static class CutPaperViewHolder extends RecyclerView.ViewHolder {
        public CutPaperViewHolder(View view) {
            super(view);
        }
    }

    public void setChangesListener(OnDataChangeListener changesListener) {
        mChangesListener = changesListener;
    }

    @Override
    public int getItemViewType(int position) {
        // В зависимости от названия файла выставляем тип View
        final String path = mDataSet.get(position);
        final File bmpFile = new File(path);
        final String filename = bmpFile.getName();
        // For example ".../cut_5.bmp" gives type 1 and ".../receipt_5.bmp" gives type 0;
        // onCreateViewHolder and onBindViewHolder both rely on exactly these two values.
        if(filename.startsWith("cut_")){
            return 1;
        }
        return 0;
    }

    public BitmapPrinterAdapter(DisplayMetrics displayMetrics){
        // Получаем список существующих на диске образов чеков
        final String dirPath = MainApplication.getMainApplication().getFilesDir() + File.separator + "bitmap_printer";
        final File dir = new File(dirPath);
        // listFiles returns null if the directory is missing or unreadable, and gives no order
        // guarantee, so initial items appear in whatever order the file system returns.
        final File[] files = dir.listFiles();
        // Сразу выставляем последний уровень зума
        mDisplayMetrics = displayMetrics;
        // Read before the null check below, so the saved width is restored even when no files are
        // listed; -1 when nothing has been stored yet.
        mPaperWidth =
                MainApplication.getMainApplication()
                    .getSharedPreferences("electroprinter", 0)
                        .getInt("zoom_level", -1);
        if(files == null) return;
        for(File f:files){
            // Subdirectories are skipped; only plain files become items.
            if(f.isFile())
                mDataSet.add(f.getAbsolutePath());
        }
    }

    // Перейти на новый уровень ширины бумаги
    private void setZoomLevel(int newLevel){
        // An unchanged width returns without saving or notifying, so a clamped zoomOut at the
        // minimum causes no redraw.
        if(mPaperWidth == newLevel)
            return;
        final Context c = MainApplication.getMainApplication();
        final SharedPreferences sharedPreferences = c.getSharedPreferences("electroprinter", 0);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("zoom_level", newLevel);
        // commit writes synchronously, so the preference is stored before the in-memory width
        // changes.
        editor.commit();
        mPaperWidth = newLevel;
        // A full refresh is needed because every card's width depends on mPaperWidth.
        notifyDataSetChanged();
        if (mChangesListener != null) {
            mChangesListener.onDataChanged();
        }
    }

    // Обновляет значение ширины бумаги, увеличивая её
    public void zoomIn(){
        if(mPaperWidth == -1) return;
        // Grows by 10% with truncation, e.g. 500 becomes 550. Once the result exceeds the screen
        // width it becomes -1: with a 720 px screen, 700 gives 770, which is over 720, so the
        // cards go back to their layout width.
        int newWidth = (int) (mPaperWidth * 1.10f);
        if(newWidth > mDisplayMetrics.widthPixels)
            newWidth = -1;
        setZoomLevel(newWidth);
    }

    // Обновляет значение ширины бумаги, уменьшая её
    public void zoomOut() {
        int newWidth;
        if(mPaperWidth == -1){
            // From -1 the first step is 90% of the screen width, e.g. 720 gives 648; otherwise 90%
            // of the current width, e.g. 648 gives 583.
            newWidth = (int) (mDisplayMetrics.widthPixels * 0.90f);
        } else {
            newWidth = (int) (mPaperWidth * 0.90f);
        }
        final int minWidthPixels = (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                        PAPER_MIN_WIDTH_MM,
                        MainApplication.getMainApplication().getResources().getDisplayMetrics());
        // Clamps at the minimum, so repeated zoomOut stops there and setZoomLevel then sees no
        // change.
        if(newWidth < minWidthPixels)
            newWidth = minWidthPixels;
        setZoomLevel(newWidth);
    }

    // Удаляет первые записи из списка
    public void runtimeRemovePaths(int count){
        // Clamps count to the range zero to size: with 3 items a count of 5 removes 3, and a count
        // of -1 removes none but still notifies and calls the listener.
        if(count > mDataSet.size())
            count = mDataSet.size();
        if(count < 0)
            count = 0;
        for(int i = 0; i < count; i++){
            // удаляем из списка
            mDataSet.remove(0);
        }
        // Reported after the removal, so the remaining items shift up by count positions.
        notifyItemRangeRemoved(0, count);
        if (mChangesListener != null) {
            mChangesListener.onDataChanged();
        }
    }

    // Добавляет новый путь в список
    public void runtimeAppendPath(String path) {
        // Paths outside the receipt directory are dropped silently, with no notification or
        // listener call.
        if(!isInPrinterDir(path))
            return;
        mDataSet.add(path);
        notifyItemInserted(mDataSet.size() - 1);
        if (mChangesListener != null) {
            mChangesListener.onDataChanged();
        }
    }

    // Проверяет, что файл лежит в каталоге образов чеков
    private static boolean isInPrinterDir(String path) {
        try {
            final File dir = new File(MainApplication.getMainApplication().getFilesDir()
                    + File.separator + "bitmap_printer").getCanonicalFile();
            final File file = new File(path).getCanonicalFile();
            // Canonical paths resolve ".." and symbolic links, and the appended separator rejects
            // both the directory itself and a sibling such as "bitmap_printer2/x".
            return file.getPath().startsWith(dir.getPath() + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the directory.
            return false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder newHolder;
        if(viewType == 1){
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.bitmap_paper_cut, viewGroup, false);
            return new CutPaperViewHolder(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.bitmap_paper, viewGroup, false);
            newHolder = new PaperViewHolder(v);
            // Receipt holders are marked not recyclable, so RecyclerView does not reuse them for
            // other positions.
            newHolder.setIsRecyclable(false);
            return newHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Заполняем данными образов чеков
        if(holder.getItemViewType() == 0) { // Это образ чека
            final String path = mDataSet.get(position);
            final File bmpFile = new File(path);
            final Uri contentUri = Uri.fromFile(bmpFile);
            final PaperViewHolder pvh = (PaperViewHolder) holder;
            final ViewGroup.LayoutParams imageParams =
                    pvh.getCard().getLayoutParams();
            // With -1 the card keeps whatever width its layout gives it.
            if (mPaperWidth > 0) {
                imageParams.width = mPaperWidth;
                pvh.getCard().setLayoutParams(imageParams);
            }
            // Picasso loads the file URI asynchronously into the image view.
            Picasso
                    .with(MainApplication.getMainApplication())
                    .load(contentUri)
                    .into(pvh.getImageView());
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public interface OnDataChangeListener {
        void onDataChanged();
    }

}
