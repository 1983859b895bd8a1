/*
 * Shows downloadable text styles in a two-column grid and turns a chosen style into a text sticker
 * on the host's StickerView. A tap goes through onItemSelected. An undownloaded style is fetched
 * by downloadStyle, which starts one request per file and joins them with a three-party
 * CyclicBarrier whose action calls OnDownloadListener on the UI thread. A downloaded style is read
 * from its cache folder by addTextSticker and placed by addStickerToView. DownloadCallback and
 * DownloadWaitThread report progress and failure back through updateDownloadProgress and
 * resetDownloadState.
 */
package com.brirono.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brirono.app.dress.text.entity.StyleTextBean;
import com.brirono.app.dress.text.entity.TextBean;
import com.brirono.app.entity.PostTextBean;
import com.brirono.app.room.entity.SceneTextPostBean;
import com.brirono.app.ui.StickerContainer;
import com.sakuragamer.jxly.R;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.j;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

public class TextStyleFragment extends BaseFragment implements BaseRecyclerAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private Handler handler = new Handler();
    private StyleTextAdapter adapter;
    /**
     * Holds six null placeholders when setData gets null; a null entry ignores taps.
     */
    private List<StyleTextBean> styleTexts;
    private StickerView stickerView;
    private NetworkDialog networkDialog;
    /**
     * Last tapped position, even when the tap only started a download. The download listener and
     * the network dialog use it to retry the tap.
     */
    private int selectedPosition;
    /**
     * Cleared once the user confirms the mobile-data dialog, so later downloads on mobile data in
     * this fragment start without asking.
     */
    private boolean promptOnMobileData = true;

    public static TextStyleFragment newInstance() {
        TextStyleFragment fragment = new TextStyleFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_style, container, false);
        // The host activity must implement StickerContainer, or this cast throws
        // ClassCastException.
        stickerView = ((StickerContainer) getActivity()).getStickerView();
        initViews(view);
        setupEmptyState();
        return view;
    }

    protected void initViews(View view) {
        recyclerView = (RecyclerView)view.findViewById(R.id.rv_text);
        setupRecycler();
    }

    private void setupRecycler() {
        adapter = new StyleTextAdapter(getActivity());
        adapter.setOnItemClickListener(this);
        // setData may run before the view exists; the list it stored is handed to the new adapter
        // here.
        if(styleTexts != null)
            adapter.setItems(styleTexts, true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));

        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Progress updates call notifyItemChanged often. With change animations off, the tile is
        // rebound in place instead of being cross-faded.
        itemAnimator.setSupportsChangeAnimations(false);

        int left = DensityUtil.dpToPx(getActivity(), 5);
        int other = DensityUtil.dpToPx(getActivity(), 3);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(other, other, other, other, left, left, left, left));

        recyclerView.setAdapter(adapter);
    }

    private void setupEmptyState() {

    }

    @Override
    public void onItemClick(View view, int pos) {
        onItemSelected(pos);
    }

    /**
     * Passing -1 to selectPosition clears the highlight. Nothing happens before the view has built
     * the adapter.
     */
    public void clearSelection() {
        if(adapter != null)
            adapter.selectPosition(-1);
    }

    /**
     * The loop does not stop at a match, so with duplicate ids the last one is selected. With no
     * match, -1 is passed and the highlight is cleared.
     */
    public void selectStyleById(String id) {
        if (adapter == null || styleTexts == null || styleTexts.isEmpty())
            return;

        int currIn = -1;
        for (int i = 0; i < styleTexts.size(); i++)
        {
            if(styleTexts.get(i) != null && styleTexts.get(i).getDressupId().equals(id)){
                currIn = i;
            }
        }
        adapter.selectPosition(currIn);
    }

    /**
     * Adds stickers for saved posts whose dressupId matches a style. The method returns as soon as
     * it starts one download, finds no network, lacks the sticker view or reaches five stickers,
     * so later matches wait for another call.
     */
    public void applyTextPosts(List<SceneTextPostBean> list) {
        if(styleTexts == null || list == null)
            return;

        for(int i = 0; i < styleTexts.size(); i++) {
            for(int j = 0; j < list.size(); j++) {
                StyleTextBean bean = styleTexts.get(i);
                SceneTextPostBean postBean = list.get(j);

                if(bean != null && postBean != null && bean.getDressupId().equals(postBean.getDressupId())) {
                    if(!bean.isDownloaded()) {
                        if(!JxlyApplication.networkState.isConnected()) {
                            Toast.makeText(getActivity(), R.string.net_check_error, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // When the download finishes, the listener marks the bean and adds the
                        // sticker with the post's own text and matrix. That path skips the
                        // five-sticker check below.
                        bean.setDownloading(true);
                        adapter.notifyItemChanged(i);

                        final StyleTextBean textBean = bean;
                        final SceneTextPostBean textPostBean = postBean;
                        downloadStyle(bean, i, new OnDownloadListener() {
                            @Override
                            public void onFinished() {
                                textBean.setDownloading(false);
                                textBean.setDownloaded(true);
                                addTextSticker(textBean, textPostBean.getText(), textPostBean.getMatrix());
                            }
                        });
                        return;
                    }

                    if(stickerView == null)
                        return;

                    // Five is the sticker cap, and it is also passed into the tip string.
                    if(stickerView.getStickerCount() >= 5)
                    {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.text_sticker_num_tip, 5), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    addTextSticker(bean, postBean.getText(), postBean.getMatrix());
                }
            }
        }
    }

    /**
     * Handles a tap. Undownloaded styles are downloaded first and the tap is replayed when they
     * finish. Downloaded styles either take the place of the current sticker or add a new one, up
     * to five.
     */
    private void onItemSelected(int pos) {
        StyleTextBean bean = styleTexts.get(pos);
        selectedPosition = pos;

        // A tile that is already downloading ignores further taps; its listener re-runs this
        // method when done.
        if(bean == null || bean.isDownloading())
            return;

        // The "new" mark is cleared with "0" before any download check, so it stays cleared even
        // if the download is then refused.
        bean.setIsNew("0");
        if(!bean.isDownloaded()) {
            if(!JxlyApplication.networkState.isConnected()) {
                Toast.makeText(getActivity(), R.string.net_check_error, Toast.LENGTH_SHORT).show();
                return;
            }

            // Returning here leaves the tap pending: confirming the dialog re-runs this method for
            // selectedPosition.
            if(!JxlyApplication.networkState.isWifi() && promptOnMobileData) {
                showNetworkDialog();
                return;
            }

            bean.setDownloading(true);
            adapter.notifyItemChanged(pos);

            final StyleTextBean styleTextBean = bean;
            final int position = pos;
            downloadStyle(bean, pos, new OnDownloadListener() {
                @Override
                public void onFinished() {
                    styleTextBean.setDownloading(false);
                    styleTextBean.setDownloaded(true);
                    adapter.notifyItemChanged(position);
                    // The sticker is added only if no other tile was tapped during the download.
                    // Example: tap 2, tap 4, then style 2 finishes; 2 != 4, so no sticker.
                    if(position == selectedPosition)
                        onItemSelected(position);
                }
            });
            return;
        }

        if(stickerView == null)
            return;

        // With a current sticker, the new style goes this way without the five-sticker check.
        // stickerView.a(sticker, false, false) is called on the old sticker, and its u() text is
        // passed on when its v() is true.
        if(stickerView.getCurrentSticker() != null)
        {
            j sticker = (j) stickerView.getCurrentSticker();
            String origin = sticker.u();
            stickerView.a(sticker, false, false);

            adapter.selectPosition(pos);
            addTextSticker(bean, sticker.v() ? origin : null, null);
        }
        else
        {
            if(stickerView.getStickerCount() >= 5)
            {
                Toast.makeText(getActivity(), getActivity().getString(R.string.text_sticker_num_tip, 5), Toast.LENGTH_SHORT).show();
                return;
            }

            adapter.selectPosition(pos);
            addTextSticker(bean, null, null);
        }
    }

    private void showNetworkDialog() {
        // The dialog and its listener are built once and reused. onCancel leaves the tap undone.
        if(networkDialog == null) {
            networkDialog = new NetworkDialog(getActivity());
            networkDialog.setListener(new NetworkDialog.Listener() {
                @Override
                public void onConfirm() {
                    promptOnMobileData = false;
                    onItemSelected(selectedPosition);
                }

                @Override
                public void onCancel() {

                }
            });
        }
        networkDialog.show();
    }

    public void deactivateSticker() {
        if(stickerView != null)
            stickerView.setActive(false);
    }

    private void addTextSticker(StyleTextBean styleTextBean, String str, float[] data) {
        if(styleTextBean == null)
            return;
        // A pending reset clears every sticker in the container before the new one is added. The
        // flag is cleared so that this happens only once.
        if (StickerPrefs.getInstance(getActivity()).isResetPending()) {
            StickerContainer stickerContainer = (StickerContainer) getActivity();
            stickerContainer.clearStickers();
            StickerPrefs.getInstance(getActivity()).clearResetPending();
        }

        Bitmap textBg;
        String dir = DressCache.getStyleTextDir(styleTextBean.getDressupId());
        String textBgName = DressCache.getFileName(styleTextBean.getDressupId(), styleTextBean.getImage());
        String jsonName = DressCache.getFileName(styleTextBean.getDressupId(), styleTextBean.getJsonUrl());
        String fontName = DressCache.getFileName(styleTextBean.getDressupId(), styleTextBean.getFontUrl());

        // BitmapFactory.decodeFile returns null when the image can't be decoded, for example for a
        // style downloaded without an image.
        textBg = BitmapFactory.decodeFile(dir.concat("/").concat(textBgName));
        Drawable resource = new BitmapDrawable(textBg);

        try {
            String style = TextFileReader.readText(dir.concat("/").concat(jsonName));
            // An empty style JSON, or one without a bgRect, adds no sticker and shows nothing to
            // the user.
            if(TextUtils.isEmpty(style)) {
                return;
            }

            TextBean textBean = new JsonParser().fromJson(style, TextBean.class);

            RectF bgRect = textBean.getBgRect();
            if(bgRect == null)
                return;

            RectF imgRect = textBean.getImgRect();
            RectF textRect = textBean.getTextRect();

            // A user image size of 0 means none is set, so the view's own size is used instead.
            int containerWidth = stickerView.getUserImgWidth() == 0 ? stickerView.getWidth() : stickerView.getUserImgWidth();
            int containerHeight = stickerView.getUserImgHeigh() == 0 ? stickerView.getHeight() : stickerView.getUserImgHeigh();
            String fontPath = dir.concat("/").concat(fontName);
            addStickerToView(styleTextBean, textBean, resource, bgRect, imgRect, textRect, containerWidth, containerHeight, fontPath, str, data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addStickerToView(StyleTextBean styleTextBean,
                                  TextBean textBean,
                                  Drawable resource,
                                  RectF bgRect,
                                  RectF imgRect,
                                  RectF textRect,
                                  int containerWidth,
                                  int containerHeight,
                                  String fontPath,
                                  String str,
                                  float[] data)
    {
        PointF point = new PointF();
        // Each added sticker reports a "use" event with this style's id.
        StatReporter.reportText(getContext(), new PostTextBean("use", "onlinestyletext", styleTextBean.getDressupId()));
        j sticker = TextStickerFactory.create(styleTextBean,
                getActivity(),
                textBean,
                resource,
                bgRect,
                imgRect,
                textRect,
                containerWidth,
                containerHeight,
                fontPath,
                str,
                point,
                null);

        // data is a post's saved matrix from applyTextPosts; taps pass null. A restored post is
        // placed with its saved values and left inactive but changeable. A freshly chosen style is
        // placed active, with sticker switching turned off.
        if (data != null) {
            sticker.i().setValues(data);
            stickerView.a(sticker, 32, point, true, false);

            stickerView.setActive(false);
            stickerView.setCanChangeSticker(true);
            stickerView.a(false, false);
        } else {
            stickerView.a(sticker, 32, point);

            stickerView.setActive(true);
            stickerView.setCanChangeSticker(false);
            stickerView.a(true, true);
        }
    }

    /**
     * List layout: 0 is the image, 1 the JSON, 2 the font, 3 the JSON md5 and 4 the font md5. Only
     * the first three are fetched; DownloadWaitThread reads the md5 entries.
     */
    private void downloadStyle(final StyleTextBean bean, final int position, final OnDownloadListener listener) {
        List<String> downloadList = new ArrayList<>();
        downloadList.add(bean.getImage());
        downloadList.add(bean.getJsonUrl());
        downloadList.add(bean.getFontUrl());
        downloadList.add(bean.getJsonMd5());
        downloadList.add(bean.getFontMd5());

        // One party for each of the three files. The action runs on whichever thread arrives last;
        // if the activity is gone by then, onFinished is not called.
        final CyclicBarrier cyclicBarrier = new CyclicBarrier(3, new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if(activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null) {
                                listener.onFinished();
                            }
                        }
                    });
                }
            }
        });

        // The id is read from styleTexts at position, so position must index the same bean as
        // bean.
        final String textStyleId = styleTexts.get(position).getDressupId();
        final String folder = DressCache.getStyleTextDir(textStyleId);
        int size = 3;
        for (int i = 0; i < size; i++) {
            // no file to download: just wait for the other files
            if(downloadList.get(i) == null || downloadList.get(i).isEmpty()) {
                // Unlike the file downloads, this step adds its progress only after the barrier
                // trips.
                final CyclicBarrier barrier = cyclicBarrier;
                // This thread fills the missing file's party so the three-party barrier can still
                // trip. It also counts as one progress step.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            barrier.await();
                            updateDownloadProgress(bean, position);
                        } catch (InterruptedException | BrokenBarrierException e) {
                            resetDownloadState(bean, position);
                        }
                    }
                }.start();
                continue;
            }

            final int index = i;
            final String tempPath = DressCache.getTempFileName(textStyleId, downloadList.get(index));
            final String fileName = DressCache.getFileName(textStyleId, downloadList.get(index));

            LogUtil.logDebug("download: " + downloadList.get(i));
            if(downloadList.get(i) == null || downloadList.get(i).isEmpty()) {
                LogUtil.logDebug("download cancel, url is empty: " + fileName + ", " + tempPath);
                updateDownloadProgress(bean, position);
                continue;
            }

            DownloadRequest requestBuilder = HttpClientManager.newGetBuilder();
            requestBuilder.url(downloadList.get(i));
            // FileCallback gets folder and tempPath as its destination, and DownloadCallback later
            // renames the result to fileName.
            requestBuilder.build()
                    .execute(new DownloadCallback(this, folder, tempPath, cyclicBarrier, folder, fileName, index, textStyleId, downloadList, bean, position, tempPath));
        }
    }

    /**
     * Each call adds 100 / 3, which is integer 33, while progress is at most 66. Progress goes 0,
     * 33, 66, 99, and a fourth call leaves it at 99. The update runs on the UI thread and is
     * skipped once the activity is gone.
     */
    final void updateDownloadProgress(final StyleTextBean bean, final int position) {
        Activity activity = getActivity();
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(bean.getProgress() <= 66f) {
                        bean.setProgress(bean.getProgress() + 100 / 3);
                    }
                    adapter.notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * Progress is cleared on the calling thread, which may be a download or barrier thread. The
     * flags and the tile refresh wait for the UI thread and are skipped once the activity is gone.
     */
    void resetDownloadState(final StyleTextBean bean, final int position) {
        bean.setProgress(0);
        Activity activity = getActivity();
        if(activity != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bean.setDownloading(false);
                    bean.setDownloaded(false);
                    adapter.notifyItemChanged(position);
                }
            });
        }
    }

    private void checkDownloaded(StyleTextBean bean) {
        if(bean == null)
            return;

        String dir = DressCache.getStyleTextDir(bean.getDressupId());
        String fontName = DressCache.getFileName(bean.getDressupId(), bean.getFontUrl());
        String jsonName = DressCache.getFileName(bean.getDressupId(), bean.getJsonUrl());
        String textBgName = DressCache.getFileName(bean.getDressupId(), bean.getImage());

        File textBgFile = new File(dir, textBgName);
        // Downloaded means that the image exists, the JSON passes FileUtils.fileExists with its
        // md5, and the font does too or its url is empty. This only ever sets the flag, never
        // clears it.
        if(textBgFile.exists() && FileUtils.fileExists(dir, jsonName, bean.getJsonMd5()) &&
                (FileUtils.fileExists(dir, fontName, bean.getFontMd5()) || bean.getFontUrl().isEmpty()))
        {
            bean.setDownloaded(true);
        }
    }

    public void setData(List<StyleTextBean> beans) {
        this.styleTexts = beans;
        // Null data becomes six null placeholders, which the adapter still receives;
        // onItemSelected ignores taps on them.
        if(styleTexts == null) {

            styleTexts = new ArrayList<>();
            for(int i = 0; i < 6; i++)
                styleTexts.add(null);

            if (adapter != null) {
                adapter.setItems(styleTexts, true);
            }
            return;
        }

        // Each bean is checked against the cache, so styles already fetched open without a
        // download.
        for (int i = 0; i < styleTexts.size(); i++) {
            checkDownloaded(styleTexts.get(i));
        }

        if(adapter != null)
            adapter.setItems(beans, true);
    }

    public void postSetData(final List<StyleTextBean> dataBean) {
        // Applies the data 200 ms later on this fragment's Handler instead of at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setData(dataBean);
            }
        },200);
    }
    public interface OnDownloadListener {
        void onFinished();
    }
}
