/*
 * Finds similar photos and lets the user delete the chosen ones. Once the storage-management
 * permission is granted, initOpenCv loads OpenCV, and its callback either starts
 * TransferState.loadSimilarPhotos or, if results already exist, swaps the scan layout for the
 * result list. The adapter reports selection changes so the delete button can be updated. Pressing
 * that button calls showAd, and onAdFinished then asks for confirmation, deletes the checked files
 * on a worker thread and refreshes the list on the UI thread. TransferState holds the load status
 * and result list, and findViewCached memoizes view lookups.
 */
package com.hu.kkjjii.point.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hu.kkjjii.point.R;
import com.hu.kkjjii.point.ViewIds;
import com.hu.kkjjii.point.c.AdBaseActivity;
import com.hu.kkjjii.point.adapter.SimilarPhotosAdapter;
import com.hu.kkjjii.point.entity.MediaModel;
import com.hu.kkjjii.point.entity.event.LoadSimilarPhotosEvent;
import com.hu.kkjjii.point.util.AppUtils;
import com.hu.kkjjii.point.util.FileNameUtil;
import com.hu.kkjjii.point.util.TransferState;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.OpenCVLoader;

public final class SimilarPhotosActivity extends AdBaseActivity {
   private SimilarPhotosAdapter adapter;
   /**
    * Status 0 is the loader's success code, and initOpenCv passes 0 directly when the bundled
    * library loads; any other status is handed to the base callback.
    */
   private final BaseLoaderCallback openCvCallback = new BaseLoaderCallback(this) {
      @Override
      public void onManagerConnected(int status) {
         if (status == 0) {
            System.out.println("OpenCV loaded successfully");
            int loadStatus = TransferState.loadSimilarPhotosStatus;
            // TransferState.loadSimilarPhotosStatus picks the step: 0 starts a new load, 2 shows
            // results already gathered, and any other value does nothing here.
            if (loadStatus == 0) {
               try {
                  TransferState.loadSimilarPhotos(SimilarPhotosActivity.this);
               } catch (Exception e) {
                  e.printStackTrace();
                  // A failed load resets the status to 0 and clears the shared list, so the next
                  // successful connect starts the load over instead of showing partial results.
                  TransferState.loadSimilarPhotosStatus = 0;
                  TransferState.similarPhotos.clear();
               }
            } else if (loadStatus == 2) {
               System.out.println("loadSimilarPhotosStatus successfully");
               SimilarPhotosActivity.showSimilarPhotosResult(SimilarPhotosActivity.this);
            }
         } else {
            super.onManagerConnected(status);
         }

      }
   };
   private HashMap viewCache;

   /**
    * This and the following static methods forward to private members, so the anonymous listeners
    * and the OpenCV callback can reach them through an activity reference.
    */
   public static final SimilarPhotosAdapter getAdapter(SimilarPhotosActivity activity) {
      return activity.adapter;
   }

   /**
    * Deleting starts with showAd; the confirmation dialog and the deletion itself are built in
    * onAdFinished, not here.
    */
   public static final void invokeDelete(SimilarPhotosActivity activity) {
      activity.showAd();
   }

   public static final void promptPermission(SimilarPhotosActivity activity) {
      activity.showPermissionDialog();
   }

   public static final void hideProgress(SimilarPhotosActivity activity) {
      activity.hideLoading();
   }

   public static final void showProgressMessage(SimilarPhotosActivity activity, String message) {
      activity.showLoading(message);
   }

   public static final void showSimilarPhotosResult(SimilarPhotosActivity activity) {
      activity.showSimilarPhotos();
   }

   public static final void startOpenCv(SimilarPhotosActivity activity) {
      activity.initOpenCv();
   }

   /**
    * initDebug tries the OpenCV library packaged with the app. If it is missing, initAsync asks
    * for version 3.0.0 through the external manager and reports back through openCvCallback later.
    * If it is found, the callback runs at once with status 0, so the load starts on this thread.
    */
   private final void initOpenCv() {
      if (!OpenCVLoader.initDebug()) {
         System.out.println("Internal OpenCV library not found. Using OpenCV manger for initialization");
         OpenCVLoader.initAsync("3.0.0", this, this.openCvCallback);
      } else {
         System.out.println("OpenCV library found inside package. Using it!");
         this.openCvCallback.onManagerConnected(0);
      }

   }

   /**
    * Non-cancelable dialog for missing storage access. Cancel dismisses it and finishes the
    * activity; the other action opens the system permission page for MANAGE_EXTERNAL_STORAGE and
    * leaves this activity open.
    */
   private final void showPermissionDialog() {
      QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
      builder.setCanceledOnTouchOutside(false);
      builder.setCancelable(false);
      builder.setMessage("未授予访问存储权限，无法访问本地照片！是否去授权？");
      builder.addAction("取消", new QMUIDialogAction.ActionListener() {
         @Override
         public final void onClick(QMUIDialog dialog, int index) {
            dialog.dismiss();
            SimilarPhotosActivity.this.finish();
         }
      });
      builder.addAction("去授权", new QMUIDialogAction.ActionListener() {
         @Override
         public final void onClick(QMUIDialog dialog, int index) {
            dialog.dismiss();
            XXPermissions.startPermissionActivity(SimilarPhotosActivity.this, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
         }
      });
      builder.show();
   }

   /**
    * Hides the scan layout and shows the result layout. The
    * empty text is visible only when the adapter has no items.
    */
   private final void showSimilarPhotos() {
      LinearLayout layout = (LinearLayout)this.findViewCached(ViewIds.llScan);
      layout.setVisibility(View.GONE);
      layout = (LinearLayout)this.findViewCached(ViewIds.llSimilarPhotos);
      layout.setVisibility(View.VISIBLE);
      this.adapter.setList(TransferState.similarPhotos);
      TextView emptyView = (TextView)this.findViewCached(ViewIds.tvEmpty);
      int visibility = View.VISIBLE;
      if (this.adapter.getItemCount() > 0) {
         visibility = View.GONE;
      }

      emptyView.setVisibility(visibility);
   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_similar_photos;
   }

   /**
    * Looks each id up once with findViewById and stores the view in viewCache, created on first
    * use. For example, the first call for qtvDelete searches the layout and later calls return the
    * stored view. A null result is stored too, but it reads back as null, so that id is searched
    * again.
    */
   public View findViewCached(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   @SuppressLint({"SetTextI18n"})
   protected void initView() {
      ((QMUITopBarLayout)this.findViewCached(ViewIds.topBar)).setTitle("相似照片");
      ((QMUITopBarLayout)this.findViewCached(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            SimilarPhotosActivity.this.finish();
         }
      });
      // The adapter starts empty; showSimilarPhotos later fills it from
      // TransferState.similarPhotos.
      SimilarPhotosAdapter photosAdapter = new SimilarPhotosAdapter(new ArrayList<>());
      photosAdapter.setOnSelectionChangeListener(new SimilarPhotosAdapter.OnSelectionChangeListener() {
         @Override
         public final void onSelectionChanged(int count, long size) {
            boolean enabled = false;
            QMUIAlphaTextView deleteView;
            if (count > 0) {
               QMUIAlphaTextView textView = (QMUIAlphaTextView)SimilarPhotosActivity.this.findViewCached(ViewIds.qtvDelete);
               textView.setText("删除" + count + "张(" + FileNameUtil.formatSize(size) + ')');
               deleteView = (QMUIAlphaTextView)SimilarPhotosActivity.this.findViewCached(ViewIds.qtvDelete);
               enabled = true;
            } else {
               QMUIAlphaTextView textView = (QMUIAlphaTextView)SimilarPhotosActivity.this.findViewCached(ViewIds.qtvDelete);
               textView.setText("删除");
               deleteView = (QMUIAlphaTextView)SimilarPhotosActivity.this.findViewCached(ViewIds.qtvDelete);
            }

            deleteView.setEnabled(enabled);
         }
      });
      // Stored in the field because showSimilarPhotos and the deletion code read the adapter from
      // here, not from the local variable.
      this.adapter = photosAdapter;
      RecyclerView recyclerView = (RecyclerView)this.findViewCached(ViewIds.recyclerSimilarPhotos);
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      recyclerView.setAdapter(this.adapter);
      ((QMUIAlphaTextView)this.findViewCached(ViewIds.qtvDelete)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            SimilarPhotosActivity.invokeDelete(SimilarPhotosActivity.this);
         }
      });
      // Requests MANAGE_EXTERNAL_STORAGE. Only a full grant starts OpenCV; a partial grant or a
      // denial shows the permission dialog instead.
      XXPermissions permissionRequest = XXPermissions.with(this);
      permissionRequest.permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
      permissionRequest.request(new OnPermissionCallback() {
         @Override
         public void onGranted(List<String> grantedPermissions, boolean allGranted) {
            if (allGranted) {
               SimilarPhotosActivity.startOpenCv(SimilarPhotosActivity.this);
            } else {
               SimilarPhotosActivity.promptPermission(SimilarPhotosActivity.this);
            }

         }

         @Override
         public void onDenied(List<String> deniedPermissions, boolean never) {
            SimilarPhotosActivity.promptPermission(SimilarPhotosActivity.this);
         }
      });
      this.showBannerAd((FrameLayout)this.findViewCached(ViewIds.bannerContainer));
   }

   /**
    * EventBus delivers this on the main thread, so the view changes inside showSimilarPhotos are
    * allowed. Any exception is printed rather than thrown.
    */
   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public final void doLoadSimilarPhotosEvent(LoadSimilarPhotosEvent event) {
      try {
         this.showSimilarPhotos();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Runs the base check first, then starts OpenCV if storage access is now granted, or shows the
    * permission dialog again.
    */
   @Override
   protected void checkPermission() {
      super.checkPermission();
      if (XXPermissions.isGranted(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
         this.initOpenCv();
      } else {
         this.showPermissionDialog();
      }

   }

   /**
    * post queues the confirmation dialog on the top bar's UI thread, so it is built on the main
    * thread after the current work. Cancel only dismisses it; confirm starts the deletion.
    */
   @Override
   protected void onAdFinished() {
      ((QMUITopBarLayout)this.findViewCached(ViewIds.topBar)).post(new Runnable() {
         @Override
         public final void run() {
            QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(SimilarPhotosActivity.this);
            builder.setMessage("确定删除吗？");
            builder.addAction("取消", DismissDialogListener.INSTANCE);
            builder.addAction("确定", new QMUIDialogAction.ActionListener() {
               @Override
               public final void onClick(QMUIDialog dialog, int index) {
                  dialog.dismiss();
                  SimilarPhotosActivity.showProgressMessage(SimilarPhotosActivity.this, "删除中...");
                  (new Thread(new Runnable() {
                     @Override
                     public final void run() {
                        Iterable<MediaModel> checkedModels = SimilarPhotosActivity.getAdapter(SimilarPhotosActivity.this).getCheckModel();
                        Iterator<MediaModel> iterator = checkedModels.iterator();

                        while(iterator.hasNext()) {
                           MediaModel model = iterator.next();
                           AppUtils.deleteFile(SimilarPhotosActivity.this, model.getPath());
                        }

                        // Views may be touched only on the UI thread, so the reset hops back
                        // through runOnUiThread after every delete has run. Checked items are then
                        // removed from the adapter, the button returns to a disabled 删除, and the
                        // empty text shows only when no items remain.
                        SimilarPhotosActivity.this.runOnUiThread(new Runnable() {
                           @Override
                           public final void run() {
                              SimilarPhotosActivity.hideProgress(SimilarPhotosActivity.this);
                              SimilarPhotosActivity.getAdapter(SimilarPhotosActivity.this).removeCheckedItems();
                              QMUIAlphaTextView textView = (QMUIAlphaTextView)SimilarPhotosActivity.this.findViewCached(ViewIds.qtvDelete);
                              textView.setText("删除");
                              QMUIAlphaTextView deleteView = (QMUIAlphaTextView)SimilarPhotosActivity.this.findViewCached(ViewIds.qtvDelete);
                              deleteView.setEnabled(false);
                              TextView emptyView = (TextView)SimilarPhotosActivity.this.findViewCached(ViewIds.tvEmpty);
                              int visibility;
                              if (SimilarPhotosActivity.getAdapter(SimilarPhotosActivity.this).getItemCount() > 0) {
                                 visibility = View.GONE;
                              } else {
                                 visibility = View.VISIBLE;
                              }

                              emptyView.setVisibility(visibility);
                           }
                        });
                     }
                  })).start();
               }
            });
            builder.show();
         }
      });
   }
}
