/*
 * Builds a multi-row tab bar from rows of RadioGroups and slides extra rows in and out by moving
 * the whole view and swapping group positions. setData validates the image and text tables and
 * creates one horizontal group per row. setOpanAndCloseButton then fills and attaches the groups
 * and wires the open/close button, so it must run after setData and before the first layout, which
 * reads groups. Button ids run from 0 in creation order, so id = group * maxCloumItem + position,
 * and tabChanged decodes them. While an animation runs, check handling is skipped and most buttons
 * are unclickable until tabChangedAnimLister re-enables them.
 */
package com.jalreto.elearning.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.edu.rimiflat.R;

public class MyTabsView extends LinearLayout {
    private int[][] imgs; // 每个 tab 的 原始 图片资源id
    private int[][] checkedImg; // 每个 tab 选择后的 图片资源id
    private int radioId = 0; // 每个按钮的id , 方便处理单击事件
    private int maxCloumItem; // 每行的最大 item 数目（即第一行的数目）
    private Context context;
    private RadioGroup[] groups; // 用来记录 每一行的组件
    private String content[][]; // 每行每列的 文本
    private RadioButton oldCheckedBtn; // 用来记录 上一个选择的按钮
    private Boolean groupIsChange = false; // 防止多次调用， 因为当在 group多次切换时， 会引发多次调用listener
    private tabOnCheckedChangedListener listener;
    /**
     * Height of one group row, taken at the first layout; every slide moves by multiples of it.
     */
    private int itemHeight;
    /**
     * Set after the first layout so the height and starting offset are measured only once.
     */
    private boolean doOne;
    private final short duration = 150;
    private RadioButton openOrCloseButton;
    /**
     * True from the start of an open until the start of a close; it decides which way the
     * open/close button and tabChanged move the view.
     */
    private boolean isOpenTab;
    private boolean isAnimRunning; // 用来标志 当前有没有在执行动画
    /**
     * True when the current selection is outside group 0, so the open/close button closes with the
     * group-swap animation instead of the plain slide.
     */
    private boolean isCheckedBottom;
    
    /**
     * Group index and position of the highlighted button, kept so changeButtonSate can restore its
     * normal image on the next selection.
     */
    private short checked_x;
    private short checked_y;
    private int more_x;
    private int more_y;
    
    /**
     * Set by backHome; while true, OpenTab targets group 1 and the end of the open animation
     * starts a close.
     */
    private boolean isCheckedBackKey;

    /**
     * Both groups are cleared first because performClick on an already checked RadioButton leaves
     * it checked, so no check event would reach tabChanged. The cleared groups report id -1, which
     * the check listener ignores. At least two groups are required.
     */
    public void backHome() {
        groups[0].clearCheck();
        groups[1].clearCheck();
        isCheckedBackKey = true;
      groups[0].getChildAt(0).performClick();
    }

    public MyTabsView(Context context) {
        super(context);
        this.context = context;
    }

    public MyTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyTabsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Only validates, sets vertical orientation and creates empty groups; no buttons or views are
     * added until setOpanAndCloseButton. Tables are indexed later as [group][position].
     */
    public void setData(int[][] imgs, int[][] checkedImg, String[][] tabcontent) {// 根据 图片资源和文本内容来 填数据
        checkDoubleArrayLengthIsEquals(imgs, tabcontent); // 判断是否 条件符合, 即：每行/列 数相等， 第一行的数目最大
        setOrientation(VERTICAL);// 使组件竖向排列
        groups = generateRadioGroupByRow(imgs.length); // 根据 行数， 生成 group数组

        this.checkedImg = checkedImg;
        this.imgs = imgs;
        this.content = tabcontent;

    }

    /**
     * Adds a 2-pixel divider, then every group with its buttons, in group order. Shorter rows are
     * padded with invisible buttons reusing the image and text at (cloum, row), so every group has
     * maxCloumItem children and the id arithmetic holds. With maxCloumItem 5 and group 1 holding 3
     * items, ids 5-7 are real and 8 and 9 are padding.
     */
    private void addItemForGroup(int[][] imgs, String[][] tabcontent,
            RadioGroup[] groups, int cloum, int row) {
        LinearLayout.LayoutParams linlayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 2);
        View fenge = new View(getContext());
        fenge.setLayoutParams(linlayoutParams);
        fenge.setBackgroundColor(context.getResources().getColor(
                R.color.normal));
        addView(fenge);
        int len = groups.length;
        int maxcoloumn = maxCloumItem; 
        for (int i = 0; i < len; i++) {
            RadioGroup group = groups[i];
            int img_len = imgs[i].length;
            for (int j = 0; j < img_len; j++) {
                group.addView(generateRadioButton(imgs[i][j], tabcontent[i][j],
                        false));
            }

            if (img_len < maxcoloumn) { // 如果少于最大列数, 则用不可见的按钮填补不足
                for (int k = img_len; k < maxcoloumn; k++) {
                    group.addView(generateRadioButton(imgs[cloum][row],
                          tabcontent[cloum][row], true));
                }
            }
            addView(group);
        }
    }

    /**
     * Each call takes the next sequential id, so call order fixes the id; the image is the top
     * drawable at intrinsic size, and weight 1 gives an equal share of the row.
     */
    private RadioButton generateRadioButton(int imgid, String content,
            boolean isInvisible) {// 文本和 图片 根据 下标 一同生成
        RadioButton radio_btn = (RadioButton) LayoutInflater.from(context)
                .inflate(R.layout.radio_button, null);
        radio_btn.setText(content);
        Drawable drawable = context.getResources().getDrawable(imgid);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        radio_btn.setCompoundDrawables(null, drawable, null, null);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(0,
                LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        radio_btn.setLayoutParams(layoutParams);
        if (isInvisible) {
            radio_btn.setVisibility(View.INVISIBLE);
        }
        radio_btn.setId(radioId);
        radioId++;
        return radio_btn;
    }

    /**
     * Row counts and row lengths must match, and every row after the first must be strictly
     * shorter than row 0, whose length becomes maxCloumItem. Lengths {5, 3} pass, while {4, 4}
     * throw; an empty table fails on the read of row 0.
     */
    private void checkDoubleArrayLengthIsEquals(int[][] one, String[][] two) {
        if (one.length != two.length)
            throw new IllegalArgumentException(
                    "the two array's length is not equals");
        int len = one.length;
        for (int i = 0; i < len; i++) {
            if (one[i].length != two[i].length) {
                throw new IllegalArgumentException(
                        "the two array's length is not equals");
            }
        }
        maxCloumItem = one[0].length;
        for (int i = 1; i < len; i++) {// 判断 从第二行 开始的每行的长度是否都小于第一行
            if (one[i].length >= maxCloumItem) {
                throw new IllegalArgumentException(
                        " the array[1-max] lenght must less than array[0] lenght");
            }
        }
    }

    /**
     * Each group gets the shared check listener, so a check in any row reaches
     * MyonCheckedChangedListener.
     */
    private RadioGroup[] generateRadioGroupByRow(int row) {
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        RadioGroup[] groups = new RadioGroup[row];
        for (int i = 0; i < row; i++) {
            RadioGroup group = new RadioGroup(context);
            group.setLayoutParams(layoutParams);
            group.setOrientation(HORIZONTAL);
            group.setOnCheckedChangeListener(MyonCheckedChangedListener);
            groups[i] = group;
        }
        return groups;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        System.out.println("here is onlayout   " + changed);
        // itemHeight uses integer division of the full height, which includes the divider; the
        // view then sits one item height below t, and OpenTab and closeTab move it from there.
        if (!doOne) {
            itemHeight = getHeight() / groups.length;
            this.setY(itemHeight + t);
            this.doOne = true;
        }
    }

    /**
     * Returns false when group cloum has no child at row, leaving the click listener unset; the
     * groups are attached either way. imgs[cloum][row] is read for padding and by changeOpenSate,
     * so it must exist.
     */
    public boolean setOpanAndCloseButton(final int cloum, final int row,
            int openedimg, int closedimg) {
            addItemForGroup(imgs, content, groups, cloum, row);// 在此添加多余的 Item, 保证每行数目为最大列数, 必须在 setData 之后执行
            this.more_x = cloum;
            this.more_y = row;
            
            openOrCloseButton = (RadioButton) groups[cloum].getChildAt(row);
            if (openOrCloseButton == null)
                return false;
            else {
                openOrCloseButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Ignored while an animation runs; the icon is swapped before the slide
                        // starts.
                        if (!isAnimRunning) {

                            if (isOpenTab) {
                                changeOpenSate(false, cloum, row);
                                if (isCheckedBottom)
                                    closeTab(false, checked_x, row);
                                else
                                    closeTab(true);

                            } else {
                                changeOpenSate(true, cloum, row);
                                OpenTab(true);
                            }
                        }
                    }
                });
                return true;

            }
        }

    private Animator.AnimatorListener tabChangedAnimLister = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
        	 // A pending back-key return finishes by closing the tab once the open animation has
        	 // ended. The close animation is then running, so the buttons stay as they are until
        	 // it ends here in turn.
        	 if(isCheckedBackKey){
            	 System.out.println("\u6267\u884c\u54af back ");
            	 isCheckedBackKey = false;
            	 closeTab(true);
            	 return;
             }
        	// Every other animation end lands here. Buttons disabled at its start become clickable
        	// again, and checks are accepted again.
        	changeBuutonEnableState(true);
            isAnimRunning = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }
    };

    /**
     * Slides the view up by itemHeight * (groups.length - 1). With isCheckedFirstCloum false, item
     * holds (group, position) and groups also shift: those before colum move up itemHeight * (len
     * - i), colum moves down itemHeight * i, later ones move up itemHeight * (len - colum - 1).
     * With two groups and colum 1, group 0 moves up 2 item heights, group 1 down 1, and the view
     * up 1.
     */
    private void OpenTab(boolean isCheckedFirstCloum, int... item) {
        System.out.println("open");
        // Set before any animator starts so the check listener ignores checks until the end
        // callback clears it.
        isAnimRunning = true;
        isOpenTab = true;
        ObjectAnimator srcollToUp = ObjectAnimator.ofFloat(this, "y", getY(),
                getY() - itemHeight * (groups.length - 1));

        if (!isCheckedFirstCloum) {
            int colum = item[0];
            // A pending back-key return always swaps group 1, whatever item holds.
            if(isCheckedBackKey) colum = 1;
            int row = item[1];
            changeBuutonEnableState(false, colum, row);
            AnimatorSet set = new AnimatorSet();
            int len = groups.length;
            ObjectAnimator[] ob_array = new ObjectAnimator[len + 1];
            for (int i = 0; i < len; i++) {
                if (i < colum)
                    ob_array[i] = ObjectAnimator.ofFloat(groups[i], "y",
                            groups[i].getY(), groups[i].getY() - itemHeight
                                    * (len - i));
                else if (i == colum)
                    ob_array[i] = ObjectAnimator.ofFloat(groups[i], "y",
                            groups[i].getY(),
                            groups[i].getY() + itemHeight * i);
                else 
                    ob_array[i] = ObjectAnimator.ofFloat(groups[i], "y",
                            groups[i].getY(), groups[i].getY() - itemHeight
                                    * (len - colum - 1));

            }
            ob_array[len] = srcollToUp;
            set.playTogether(ob_array);
            set.setDuration(500).start();
            set.addListener(tabChangedAnimLister);

            // The chosen slot is hidden while open; on a back-key return the last slot of group 1
            // is hidden instead, matching the colum override above.
            if (!isCheckedBackKey)
                groups[colum].getChildAt(row).setVisibility(View.INVISIBLE);
            else
                groups[1].getChildAt(maxCloumItem-1).setVisibility(View.INVISIBLE);
        } else {
                srcollToUp.addListener(tabChangedAnimLister);
                srcollToUp.setDuration(500).start();
        }
    }

    /**
     * Mirrors OpenTab with every offset reversed, so closing with the same colum undoes the
     * movement of the open. The last slot of the chosen group is made visible again.
     */
    private void closeTab(boolean isCheckedFirstCloum, int... item) {
        System.out.println("close");
        isAnimRunning = true;
        isOpenTab = false;

        ObjectAnimator srcollToDown = ObjectAnimator.ofFloat(this, "y", getY(),
                getY() + itemHeight * (groups.length - 1));
        if (!isCheckedFirstCloum) {
            AnimatorSet set = new AnimatorSet();
            int colum = item[0];
            int row = item[1];
            changeBuutonEnableState(false, colum, row);

            int len = groups.length;
            ObjectAnimator[] ob_array = new ObjectAnimator[len + 1];
            for (int i = 0; i < len; i++) {
                if (i < colum)
                    ob_array[i] = ObjectAnimator.ofFloat(groups[i], "y",
                            groups[i].getY(), groups[i].getY() + itemHeight
                                    * (len - i));
                else if (i == colum)
                    ob_array[i] = ObjectAnimator.ofFloat(groups[i], "y",
                            groups[i].getY(),
                            groups[i].getY() - itemHeight * i);
                else 
                    ob_array[i] = ObjectAnimator.ofFloat(groups[i], "y",
                            groups[i].getY(), groups[i].getY() + itemHeight
                                    * (len - colum - 1));

            }
            ob_array[len] = srcollToDown;
            set.playTogether(ob_array);
            set.setDuration(500).start();
            set.addListener(tabChangedAnimLister);

            groups[colum].getChildAt(maxCloumItem-1).setVisibility(View.VISIBLE);
        } else {
                srcollToDown.addListener(tabChangedAnimLister);
                srcollToDown.setDuration(500).start();
        }
    }

    @SuppressLint("NewApi")
    private void tabChanged(int checkId) {
        int colum = theColumWhatChecked(checkId);
        int row = theRowWhatChecked(checkId);
        System.out.println("row " + row + " cloun " + colum);
        // 判断如果点的 在外围，采取的措施
        if (colum == 0) {
            if (row + 1 != maxCloumItem) {
            	// Back-key return while closed with the selection in group 1: OpenTab swaps group
            	// 1 and, since isCheckedBackKey stays set, the end of that animation closes the
            	// panel again.
            	if(checkId == 0 && isCheckedBackKey && checked_x == 1 && isOpenTab == false){
            		OpenTab(false,0,0);
            		changeButtonSate(0, 0);
            		isCheckedBottom = false;
            		return;
            	}
            	
                changeButtonSate(colum, row);
                isCheckedBottom = false;
                // Choosing a group-0 tab closes an open panel with the plain slide and resets the
                // open/close icon.
                if (isOpenTab) {
                    closeTab(true);
                    changeOpenSate(false, more_x, more_y);
                }
                if(isCheckedBackKey)isCheckedBackKey = false;
            }
        } else {
            if (row + 1 == maxCloumItem) {
            	System.out.println( " gengd ........." + isOpenTab);
            	 if(!isOpenTab)OpenTab(false, colum, row);
            } else {
                changeButtonSate(colum, row);
                isCheckedBottom = true;
                if (isOpenTab)
                    closeTab(false, colum, row);
            }
        }
    }

        // 从checkid 得到 对应 colun
        private int theColumWhatChecked(int checkId) {
            return checkId / maxCloumItem;
        }

        // 从checkid 得到 对应 row
        private int theRowWhatChecked(int checkId) {
            return checkId % maxCloumItem;
        }

        // check事件
        private RadioGroup.OnCheckedChangeListener MyonCheckedChangedListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Keeps one check across all groups; other groups are cleared with groupIsChange
                // set so their re-entrant callbacks are skipped. During an animation the group
                // shows the check, but neither the external listener nor tabChanged runs.
                if (!groupIsChange && group != null && checkedId != -1) {
                    for (RadioGroup rg : groups) {
                        if (rg != group) {
                            groupIsChange = true;
                            if (rg.getCheckedRadioButtonId() != -1) {
                                rg.clearCheck();
                            }
                            groupIsChange = false;
                        }
                    }
                System.out.println("checkid   " + checkedId +  "isanim  " +isAnimRunning);
                   if(!isAnimRunning) {
                       if (listener != null)
                            listener.onCheckedChanged(checkedId);
                       tabChanged(checkedId);
                    }
                }
            }
        };

        /**
         * The listener gets the raw id, group * maxCloumItem + position, before tabChanged updates
         * the view; null stops notifications.
         */
        public void settabOnCheckedChangedListener(tabOnCheckedChangedListener listener) {
            this.listener = listener;
        }

        /**
         * Every button except (colum, row) becomes unclickable; each caller also starts an
         * animation, whose end makes them clickable again.
         */
        private void changeOpenSate(boolean isOpen, int colum, int row) {
            int id;
            if (isOpen)
                id = checkedImg[colum][row];
            else
                id = imgs[colum][row];

            Drawable drawable = context.getResources().getDrawable(id);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            openOrCloseButton.setCompoundDrawables(null, drawable, null, null);
            changeBuutonEnableState(false,colum, row);
        }

        // 改变图片和文字颜色的 状态
        @SuppressLint("NewApi")
        public void changeButtonSate(int colum, int row) {
            if (oldCheckedBtn != null) {
                Drawable drawable = context.getResources().getDrawable(
                        imgs[checked_x][checked_y]);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                oldCheckedBtn.setTextColor(context.getResources().getColor(
                        R.color.normal));
                oldCheckedBtn.setCompoundDrawables(null, drawable, null, null);
            }
            oldCheckedBtn = (RadioButton) groups[colum].getChildAt(row);
            checked_x = (short) colum;
            checked_y = (short) row;

            Drawable drawable = context.getResources().getDrawable(
                    checkedImg[colum][row]);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            oldCheckedBtn.setTextColor(context.getResources().getColor(
                    R.color.select));
            oldCheckedBtn.setCompoundDrawables(null, drawable, null, null);

        }

        /**
         * With isEnable false, itemindex must hold a group and a position; every other button
         * becomes unclickable. With true, every button becomes clickable.
         */
        private void changeBuutonEnableState(boolean isEnable,int... itemindex) {
        	System.out.println("change   buuton state......"+isEnable);
            int grouplen = groups.length;
            for (int i = 0; i < grouplen; i++) {
                int item_len = groups[i].getChildCount();
                for (int j = 0; j < item_len; j++) {
                	if(isEnable)
                        groups[i].getChildAt(j).setClickable(true);
                    else if (i != itemindex[0] || j != itemindex[1])
                        groups[i].getChildAt(j).setClickable(false);
                   
                }
            }

        }

        /**
         * Called with the id of each check accepted while no animation runs.
         */
        public interface tabOnCheckedChangedListener {

            void onCheckedChanged(int checkedId);
        }
    }
