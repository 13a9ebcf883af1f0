/*
 * Shows the images found in one chat's stored message history as a grid and lets the user select
 * messages and delete them. onCreateView reads the chat history from IMDao, turns each message
 * flagged as containing a picture into a Media item and gives the list to ImageGridAdapter. A
 * MediaActivity.ImageStateEvent posted through EventBus switches the shared state flag between
 * browse mode, where tapping opens the image viewer, and select mode, where tapping toggles a
 * check mark and the delete bar is shown. Deleting removes the selected messages, reloads the list
 * from the database, tells other components by local broadcast and DeleteSucEvent, and refreshes
 * the grid. The fragment registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.ez08.module.chat.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ez08.activity.ImageScanActivity2;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.activity.MediaActivity;
import com.ez08.module.chat.bean.DeleteSucEvent;
import com.ez08.module.chat.bean.EzChatMessage;
import com.ez08.module.chat.database.IMDao;
import com.ez08.tools.SystemUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageMediaFragment extends Fragment implements View.OnClickListener{

    /**
     * Set directly by getInstance and read back from the arguments in onCreate, so it is still
     * present when the system recreates the fragment through its no-argument constructor.
     */
    String chatId;
    GridView gridView;
    RelativeLayout stateBar;
    ImageView delete;
    /**
     * Media items for the grid, in history order. The adapter copies the references, not the
     * objects, so a selection flag set through the adapter is also seen here by getSelectedId.
     */
    List<Media> dataList = new ArrayList<Media>();
    ImageGridAdapter adapter;

    /**
     * Puts the chat id in the arguments bundle as well as the field, because only the bundle
     * survives recreation.
     */
    public static ImageMediaFragment getInstance(String chatId){
        ImageMediaFragment fragment = new ImageMediaFragment();
        fragment.chatId = chatId;
        Bundle args = new Bundle();
        args.putString("chatId", chatId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_media, null);
        gridView = (GridView) view.findViewById(R.id.gridview);
        stateBar = (RelativeLayout) view.findViewById(R.id.state_bar);
        delete = (ImageView) view.findViewById(R.id.delete);
        delete.setOnClickListener(this);
        // Starts hidden to match the initial browse mode (state true).
        stateBar.setVisibility(View.GONE);
        // dataList is created once per fragment instance, but this method can run again when the
        // view is rebuilt, so it is emptied first to avoid duplicate items.
        dataList.clear();
        List<EzChatMessage> temp = IMDao.getInstance(getContext()).getChatHistory(EzAuthHelper.getUid(),chatId);
        for(int i = 0;i< temp.size();i++){
            // Only messages whose contain_pic value is exactly 1 become grid items. The path comes
            // from getImageIfExist, and the message id is kept so the entry can be deleted later.
            if(temp.get(i).getContain_pic() == 1){
                Media media = new Media();
                String imagePath = temp.get(i).getImageIfExist();
                media.setPath(imagePath);
                media.setMsgId(temp.get(i).getMsg_id());
                dataList.add(media);
            }
        }
        // A fully transparent selector, so tapping a cell draws no highlight over the image.
        gridView.setSelector(new ColorDrawable(0));
        adapter = new ImageGridAdapter(dataList);
        gridView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onClick(View v) {
        if(v == delete){
            IMDao imDao= IMDao.getInstance(getContext());
            // Ids are collected before any deletion. An empty selection deletes nothing, but the
            // list is still reloaded and the success message still shows.
            List<String> msgIds = getSelectedId();
            for(int i = 0;i < msgIds.size();i++){
                imDao.deleteMsg(msgIds.get(i));
            }
            // The list is rebuilt from the database instead of having the deleted entries removed.
            // The new Media objects all start unselected, so the old selection is discarded.
            List<EzChatMessage> temp = IMDao.getInstance(getContext()).getChatHistory(EzAuthHelper.getUid(),chatId);
            dataList.clear();
            for(int i = 0;i< temp.size();i++){
                if(temp.get(i).getContain_pic() == 1){
                    Media media = new Media();
                    String imagePath = temp.get(i).getImageIfExist();
                    media.setPath(imagePath);
                    media.setMsgId(temp.get(i).getMsg_id());
                    dataList.add(media);
                }
            }
            // Uses the same action string as MessageService.ACTION_NOTIFY_UI, so listeners for new
            // messages refresh as well.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("im.action.message.received"));
            EventBus.getDefault().post(new DeleteSucEvent());
            SystemUtils.show_msg(getContext(),"删除成功");
            // The adapter keeps its own list and path array, so it has to be given the rebuilt
            // list explicitly.
            adapter.updateItems(dataList);
        }
    }

    /**
     * Returns the message ids of selected items in grid order, or an empty list.
     */
    private List<String> getSelectedId(){
        List<String> slist = new ArrayList<>();
        for(int i = 0; i < dataList.size(); i++){
            if(dataList.get(i).isSelected()){
                slist.add(dataList.get(i).getMsgId());
            }
        }
        return slist;
    }

    /**
     * true means browse mode and false means select mode. The adapter's click handler reads this
     * field to decide what a tap does.
     */
    boolean state = true;

    /**
     * EventBus calls this method on the main thread because of its onEventMainThread name.
     * Entering browse mode clears every selection so that a later select mode starts empty.
     */
    public void onEventMainThread(MediaActivity.ImageStateEvent event){
        state = event.isState();
        if(state){
            for (Media media: dataList) {
                media.setSelected(false);
            }
            stateBar.setVisibility(View.GONE);
        }else {
            stateBar.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        System.out.println("当前选择数 ："+getSelectedId().size());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            chatId = getArguments().getString("chatId");
        }
        // Registering in onCreate and unregistering in onDestroy keep the subscription for the
        // whole life of the fragment, including periods without a view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * One grid cell: the image path, the owning message id and whether it is selected in select
     * mode.
     */
    public class Media{
        String path;
        String msgId;
        boolean isSelected = false;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }

    public class ImageGridAdapter extends BaseAdapter {


        List<Media> dataList = new ArrayList<>();
        /**
         * Paths in the same order as dataList, so a cell's position also indexes the image that
         * the viewer opens.
         */
        private String[] images;

        /**
         * Usable width for four columns. For example, a 1080 px screen at density 3 gives 1080 −
         * 30 = 1050, and each cell is 1050 / 4 = 262 px after integer division.
         */
        int sw = SystemUtils.getScreenWidth(getContext()) - SystemUtils.convertDpToPixel(getContext(), 10);

        public ImageGridAdapter(List<Media> list) {
            dataList.addAll(list);
            images = new String[dataList.size()];
            for(int i = 0;i < dataList.size(); i++){
                images[i] = dataList.get(i).getPath();
            }
        }

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            // Holder pattern: the views are found and the cell size is set only when a row is
            // first inflated. Recycled rows reuse them through the tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(getContext(), R.layout.item_image_media, null);
                holder.iv = (SimpleDraweeView) convertView.findViewById(R.id.image);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.iv.getLayoutParams();
                layoutParams.width = sw / 4;
                layoutParams.height = sw / 4;
                holder.iv.setLayoutParams(layoutParams);

                holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            Media item = dataList.get(position);
            holder.iv.setTag(item);

            // The check mark is set from the item's flag on every bind, because a recycled view
            // may still show another item's state.
            if(item.isSelected){
                holder.selected.setVisibility(View.VISIBLE);
            }else {
                holder.selected.setVisibility(View.GONE);
            }
            // A path containing "http" is loaded as a remote URI. Any other path is treated as a
            // local file.
            if (dataList.get(position).getPath().contains("http")) {
                holder.iv.setImageURI(Uri.parse(dataList.get(position).getPath()));
            } else {
                holder.iv.setImageURI(Uri.fromFile(new File(dataList.get(position).getPath())));
            }
            // A new listener is attached on every bind so that it captures this position's holder
            // and item rather than those of the row's previous use.
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(state){
                        Intent intent = ImageScanActivity2.newIntent(getActivity(), images, position);
                        startActivity(intent);
                    }else {
                        // The check mark's visibility serves as the current state here. getView
                        // and this handler keep it in step with the item's isSelected flag.
                        if(holder.selected.isShown()){
                            holder.selected.setVisibility(View.GONE);
                            item.setSelected(false);
                            System.out.println("当前选择数 ："+getSelectedId().size());
                        }else {
                            holder.selected.setVisibility(View.VISIBLE);
                            item.setSelected(true);
                            System.out.println("当前选择数 ："+getSelectedId().size());
                        }
                    }
                }
            });
            return convertView;
        }

        class Holder {
            private SimpleDraweeView iv;
            private ImageView selected;
        }

        /**
         * A null list is ignored and the current items stay. Otherwise both the item list and the
         * path array are replaced before the grid is redrawn.
         */
        public void updateItems(List<Media> list) {
            if (list != null) {
                dataList.clear();
                dataList.addAll(list);
                images = new String[list.size()];
                for(int i = 0;i < list.size(); i++){
                    images[i] = list.get(i).getPath();
                }
                this.notifyDataSetChanged();
            }
        }
    }
}
