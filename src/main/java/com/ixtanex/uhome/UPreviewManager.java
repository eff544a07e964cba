package com.ixtanex.uhome;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Preview mode: the pages of screen cards. A card shows its screen small; a tap goes to the
 * screen, a long-press drags the card (to the trash); the last card adds a screen.
 */
public class UPreviewManager {
    /** Cards on one page; the page layout's grid sets it. */
    public static int ONE_PAGE_SIZE = 9;
    private static final float THUMBNAIL_SCALE = 0.3f;

    private final Launcher mLauncher;
    /** The upreview layout and its row of pages. */
    private final ViewGroup mView;
    private final ViewGroup mPagesView;
    private final ArrayList<UPreviewItem> mPages = new ArrayList<UPreviewItem>();

    UPreviewManager(Launcher launcher) {
        mLauncher = launcher;
        mView = (ViewGroup) launcher.getLayoutInflater().inflate(R.layout.upreview,
                launcher.getDragLayer(), false);
        mPagesView = (ViewGroup) mView.getChildAt(0);
    }

    public UPreviewItem getUPreviewByCardIndex(int cardIndex) {
        return mPages.get(cardIndex / ONE_PAGE_SIZE);
    }

    /** Shows the cards over the home screens, under the drop-target bar. */
    void show() {
        build();
        DragLayer dragLayer = mLauncher.getDragLayer();
        dragLayer.addView(mView, dragLayer.indexOfChild(mLauncher.getWorkspace()) + 1);
    }

    void hide() {
        mLauncher.getDragLayer().removeView(mView);
    }

    /** Shows every card again, the dragged one too. */
    void showCards() {
        for (UPreviewItem page : mPages) {
            for (int i = 0; i < page.getChildCount(); i++) {
                page.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /** Builds the cards again: one for each screen, then the card that adds a screen. */
    void build() {
        mPagesView.removeAllViews();
        mPages.clear();
        final Workspace workspace = mLauncher.getWorkspace();
        int count = workspace.getScreenCount();
        for (int i = 0; i <= count; i++) {
            if (i == mPages.size() * ONE_PAGE_SIZE) {
                UPreviewItem page = (UPreviewItem) mLauncher.getLayoutInflater().inflate(
                        R.layout.upreview_item, mPagesView, false);
                page.setup(mLauncher, mPages.size());
                mPages.add(page);
                mPagesView.addView(page, new LinearLayout.LayoutParams(Launcher.getScreenWidth(),
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            final UPreviewItem page = mPages.get(mPages.size() - 1);
            ImageView card = new ImageView(mLauncher);
            card.setBackgroundResource(R.drawable.home_edit_card_small);
            card.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final int screen = i;
            if (i < count) {
                card.setImageBitmap(thumbnail(workspace.getScreen(i)));
                card.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mLauncher.showPreviews(false);
                        workspace.snapToPage(screen);
                    }
                });
                card.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        page.startDrag(v, screen % ONE_PAGE_SIZE);
                        return true;
                    }
                });
            } else {
                card.setId(R.id.add_card);
                card.setImageResource(R.drawable.home_edit_addbtn_big);
                card.setScaleType(ImageView.ScaleType.CENTER);
                card.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        workspace.addScreen();
                    }
                });
            }
            page.addView(card);
        }
    }

    /** The screen drawn small. */
    private static Bitmap thumbnail(View screen) {
        int width = Math.max(1, (int) (screen.getWidth() * THUMBNAIL_SCALE));
        int height = Math.max(1, (int) (screen.getHeight() * THUMBNAIL_SCALE));
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.scale(THUMBNAIL_SCALE, THUMBNAIL_SCALE);
        screen.draw(canvas);
        return b;
    }
}
