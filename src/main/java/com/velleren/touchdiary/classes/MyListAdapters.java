/*
 * Binds lists of files and folders to RecyclerView cards, each card showing a thumbnail, name,
 * size or date, and optional selection, share and delete controls. FileInfo wraps a File with a
 * selection flag and a MyImageView2 thumbnail. On every bind an adapter asks the FileInfo to build
 * a new thumbnail at a fixed pixel size and puts it in the card's image container.
 * FileInfoListAdapter reports clicks through the static FileListEvent set by SetFileEvent, while
 * VideoListAdapter and FileExplorerListAdapter use their own AdapterItemEvents. The inner classes
 * are not static, so they are created from an outer instance such as getInstance().
 */
package com.velleren.touchdiary.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleren.touchdiary.R;
import com.velleren.touchdiary.util.AppShared;
import com.velleren.touchdiary.util.GeneralHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holder for the item and adapter types; an inner object is built as outer.new FileInfo(...) from
 * an existing MyListAdapters.
 */
public class MyListAdapters {
	/**
	 * Static lists that hold FileInfo items; being static, they are one shared copy for the whole
	 * process and are not tied to any adapter instance.
	 */
	public static ArrayList<FileInfo> FileInfoArrayList =  new ArrayList<FileInfo>();
	public static ArrayList<FileInfo> ImagesArrayList =  new ArrayList<FileInfo>();
	/**
	 * Folder chosen last in the video list: VideoListAdapter's row click stores a clicked
	 * directory here, and the field stays null until then.
	 */
	public static File FileInfoListRootFile = null;
	
	/**
	 * 64 dp turned into pixels once, when the instance is built, from whatever AppShared.gContext
	 * holds at that moment.
	 */
	public int ThumbSize = GeneralHelper.GetDisplayPixel(AppShared.gContext, 64);
	public int IconSize = GeneralHelper.GetDisplayPixel(AppShared.gContext, 64);

	/**
	 * Lazily created single instance handed out by getInstance.
	 */
	private static MyListAdapters mMyListAdapters = null;

	/**
	 * One static listener shared by every FileInfoListAdapter; it is read at click time, so
	 * setting it after binding still takes effect, and null makes share and delete clicks do
	 * nothing.
	 */
	private static FileListEvent mFileEvent = null;

	/**
	 * Each callback gets the adapter position the row was bound at, together with its item.
	 */
	public interface FileListEvent {
		void FileInfoClick(int index, FileInfo fileInfo);
		void FileDeleteClick(int index, FileInfo fileInfo);
		void FileShareClick(int index, FileInfo fileInfo);
		void FileListImageClick(int index, FileInfo fileInfo);
	}

	/**
	 * Per-adapter callbacks, set with SetItemEvents on VideoListAdapter or
	 * FileExplorerListAdapter; the callbacks take only the item.
	 */
	public interface AdapterItemEvents {
		void ItemViewClicked(FileInfo fileInfo);
		void ItemShareClicked(FileInfo fileInfo);
		void ItemDeleteClicked(FileInfo fileInfo);
	}

	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static MyListAdapters getInstance() {
		if (mMyListAdapters == null)
			mMyListAdapters = new MyListAdapters();
		return mMyListAdapters;
	}
	
	/**
	 * Replaces the shared listener for all FileInfoListAdapter rows; passing null turns off their
	 * share and delete callbacks.
	 */
	public static void SetFileEvent(FileListEvent fevents) {
		mFileEvent = fevents;
	}

	public static void AddNewFileInfo(File mFile, boolean useIcon) {
	}
	
	/**
	 * One list entry: the file, whether the user ticked it, the thumbnail view made for it and the
	 * size that view was made at.
	 */
	public class FileInfo implements Serializable {
		private File mFile = null;
    	private boolean mSelected = false;
    	
    	/**
    	 * Replaced with a new view on each SetImageProperties call; null until the first one.
    	 */
    	private MyImageView2 mMyImageView = null;
    	private int mImageWidth = 0;
    	private int mImageHeight = 0;
    	/**
    	 * Passed to MyImageView2; SetImageProperties forces it to true for directories and nothing
    	 * sets it back to false.
    	 */
    	private boolean mUseIcon = false;
    	
		public FileInfo(File mFile, boolean useIcon) {
			this.mFile = mFile;
			mSelected = false;
			mUseIcon = useIcon;
		}

		/**
		 * Builds the File from the path string without checking that anything exists there.
		 */
		public FileInfo(String path, boolean useIcon) {
			mFile = new File(path);
			mSelected = false;
			mUseIcon = useIcon;
		}
		
		public File GetFile() {
			return mFile;
		}
		
		/**
		 * Gives an empty string when no File is held, so callers can use the result without a null
		 * check.
		 */
		public String Path() {
			return (mFile == null) ? "" : mFile.getAbsolutePath();
		}
		
		public boolean IsSelected() {
			return mSelected;
		}
		
		/**
		 * Called by the checkbox listeners so the tick survives view recycling; bind reads it back
		 * with IsSelected.
		 */
		public void Selected(boolean selected) {
			mSelected = selected;
		}
    	
		/**
		 * Stores the size and then builds a new MyImageView2 for the file at that size, dropping
		 * any earlier view; if the File is null, isDirectory throws, the exception is printed and
		 * the earlier view is kept.
		 */
		public void SetImageProperties(int imgWidth, int imgHeight) {
			mImageWidth = imgWidth;
			mImageHeight = imgHeight;

			try {
				if (mFile.isDirectory())
					mUseIcon = true;

				mMyImageView = new MyImageView2(AppShared.gContext, mFile, mUseIcon, -1, imgWidth, imgHeight);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
    	
		// set layout size at first
		public void SetMyImageView(MyImageView2 myImageView) {
			// Keeps the given view; if it already has a parent, SetImageProperties runs with the
			// parent's current width and height, which replaces the view just stored with a newly
			// built one. Before layout, getWidth and getHeight return 0.
			mMyImageView = myImageView;
			
			View container = (View) myImageView.getParent();
			if (container != null)
				SetImageProperties(container.getWidth(), container.getHeight());
		}
		
		/**
		 * Null until SetImageProperties or SetMyImageView has run.
		 */
		public MyImageView2 GetMyImageView() {
			return mMyImageView;
		}
		
		public int ImageWidth() { return mImageWidth; }
		public int ImageHeight() { return mImageHeight; }
	}
	
	//-------------------------------------------
	
	public class ImagesListAdapter extends RecyclerView.Adapter<ImagesListAdapter.ViewHolder> {
		/**
		 * Two possible item sources: when mList is non-null it is used and mImageList is ignored;
		 * otherwise mImageList is used.
		 */
		private ArrayList<FileInfo> mList = null;
		private ArrayList<ImageInfo> mImageList = null;
		private Context mContext = null;
		/**
		 * Square cell, 104 dp in pixels, set once in the constructor and applied to every row.
		 */
		private int mWidth, mHeight;
		
		public class ViewHolder extends RecyclerView.ViewHolder
		{
		    public TextView Title;
		    public TextView DateTime;
		    public CheckBox Selected;
		    public ImageView Image;
		    public LinearLayout ImageContainer;
		    public LinearLayout SelectedContainer;

			/**
			 * Any id missing from the inflated layout leaves its field null, which is why bind
			 * checks fields before use.
			 */
			public ViewHolder(View v) {
		        super(v);
		        
		    	ImageContainer = (LinearLayout) v.findViewById(R.id.layoutImageContainer);
		        Image = (ImageView) v.findViewById(R.id.myImageView);
		        Title = (TextView) v.findViewById(R.id.textViewItemTitle);
		        DateTime = (TextView) v.findViewById(R.id.textViewItemDateTime);
		        Selected = (CheckBox) v.findViewById(R.id.checkBoxItemSelected);
		        SelectedContainer = (LinearLayout) v.findViewById(R.id.layoutSelected);
		    }
		}
		
		/**
		 * Raw list: its elements are cast to FileInfo only when a row is bound.
		 */
		public ImagesListAdapter(Context context, ArrayList mArrayList) {
			mList = mArrayList;
			mContext = context;
			
			mWidth = GeneralHelper.GetDisplayPixel(mContext, 104);
			mHeight = GeneralHelper.GetDisplayPixel(mContext, 104);
		}
		
		/**
		 * To show ImageInfo items, pass null as the first list; a non-null first list takes
		 * priority over the image list.
		 */
		public ImagesListAdapter(Context context, ArrayList mArrayList, ArrayList mImageListArray) {
			mList = mArrayList;
			mImageList = mImageListArray;
			mContext = context;
			
			mWidth = GeneralHelper.GetDisplayPixel(mContext, 104);
			mHeight = GeneralHelper.GetDisplayPixel(mContext, 104);
		}

		@Override
		public ImagesListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// If inflation throws, the exception is printed and null is returned in place of a
			// holder.
			ViewHolder itemView = null;
			try {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				// attachToRoot is false because RecyclerView attaches the row view itself.
				View view = inflater.inflate(R.layout.cardview_images_list_item, parent, false);
				itemView = new ViewHolder(view);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			
			return itemView;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			// The whole bind sits in one try; an exception is printed and the remaining steps are
			// skipped, so the row is left partly bound.
			try {
				FileInfo fileInfo = null;
				ImageInfo imageInfo = null;
				// Same source order as getItemCount: the FileInfo list first, then the ImageInfo
				// list.
				if (mList != null)
					fileInfo = mList.get(position);
				else
					if (mImageList != null)
						imageInfo = mImageList.get(position);

				if (holder.ImageContainer != null) {
					// The container is sized to the fixed mWidth by mHeight before anything is put
					// in it.
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mWidth, mHeight);
					holder.ImageContainer.setLayoutParams(lp);
	        		
					if (fileInfo != null) {

						// A recycled holder still holds the previous row's thumbnail, so it is
						// removed before the new one is added.
						if (holder.ImageContainer.getChildCount() > 0)
							holder.ImageContainer.removeAllViews();

						// Builds a fresh thumbnail view for this size; the next line then makes it
						// fill the container.
						fileInfo.SetImageProperties(mWidth, mHeight);
						fileInfo.GetMyImageView().setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT, 
								RelativeLayout.LayoutParams.MATCH_PARENT));
						// Folders show their icon centred at its own size, while files are
						// stretched with FIT_XY to fill the whole cell.
						if (fileInfo.GetFile().isDirectory())
							fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.CENTER);
						else
							fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.FIT_XY);
						holder.ImageContainer.addView(fileInfo.GetMyImageView());
	        		
						// selection
						if (holder.Selected != null) {
							// Folders can't be selected: the checkbox area is removed from layout
							// with GONE and the box is disabled.
							if (fileInfo.GetFile().isDirectory()) {
								holder.SelectedContainer.setVisibility(View.GONE);
								holder.Selected.setEnabled(false);
							}
							else {
								holder.SelectedContainer.setVisibility(View.VISIBLE);
								holder.Selected.setEnabled(true);
								holder.Selected.setChecked(fileInfo.IsSelected());
								// The tag carries the bound item, so the shared listener updates
								// whichever FileInfo the recycled box now shows.
								holder.Selected.setTag(fileInfo);
								holder.Selected.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										CheckBox chkview = (CheckBox) v;
										FileInfo fInfo = (FileInfo)chkview.getTag();
										// Writes the new tick into the item, since the next bind
										// restores the box from IsSelected.
										fInfo.Selected(chkview.isChecked());
									}
								});
							}
						}
					}
					else 
					if (imageInfo != null) {
						// The file is decoded into the shared static
						// GeneralHelper.BitmapTemporary, LoadImageThumbSize is called, and the
						// bitmap is then scaled to LayerContainerWidth by LayerContainerHeight.
						GeneralHelper.BitmapTemporary = BitmapFactory.decodeFile(imageInfo.GetPath());
						GeneralHelper.LoadImageThumbSize();
						GeneralHelper.BitmapForThumb = GeneralHelper.GetScaledBitmap(GeneralHelper.BitmapTemporary, GeneralHelper.LayerContainerWidth, GeneralHelper.LayerContainerHeight);
						// The row gets its own RGB_565 copy, two bytes per pixel with no alpha, so
						// later binds that overwrite the shared BitmapForThumb don't change this
						// row's image.
						holder.Image.setImageBitmap(GeneralHelper.BitmapForThumb.copy(Bitmap.Config.RGB_565, false));
						
						// For ImageInfo rows, selection is shown by the container's background
						// colour instead of a checkbox.
						if (imageInfo.IsSelected()) {
							holder.ImageContainer.setBackgroundColor(mContext.getResources().getColor(R.color.redD_d4));
						}
						else {
							holder.ImageContainer.setBackgroundColor(mContext.getResources().getColor(R.color.bw00_20));
						}
						
						// The item is stored on the image view so code that handles its clicks can
						// get the ImageInfo back.
						holder.Image.setTag(imageInfo);
						
					}
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public int getItemCount() {
			// Zero when neither list was given.
			if (mList != null)
				return mList.size();
			if (mImageList != null)
				return mImageList.size();
			return 0;
		}
	}
	
	//-------------------------------------------
	
	public class FileInfoListAdapter extends RecyclerView.Adapter<FileInfoListAdapter.ViewHolder> {
		/**
		 * Browse list of files and folders; file rows get share and delete buttons that report
		 * through the static mFileEvent.
		 */
		private ArrayList<FileInfo> mList = null;
		private Context mContext = null;
		
		public class ViewHolder extends RecyclerView.ViewHolder
		{
		    public TextView Title;
		    public TextView DateTime;
		    public CheckBox Selected;
		    public ImageButton DeleteButton;
		    public ImageButton ShareButton;
		    public LinearLayout ImageContainer;
		    public LinearLayout SelectedContainer;
		    public TextView FileSize;

			public ViewHolder(View v) {
		        super(v);
		        
		    	ImageContainer = (LinearLayout) v.findViewById(R.id.layoutImageContainer);
		        Title = (TextView) v.findViewById(R.id.textViewItemTitle);
		        DateTime = (TextView) v.findViewById(R.id.textViewItemDateTime);
		        Selected = (CheckBox) v.findViewById(R.id.checkBoxItemSelected);
		        SelectedContainer = (LinearLayout) v.findViewById(R.id.layoutSelected);
		        FileSize = (TextView) v.findViewById(R.id.textViewFileSize);
		        DeleteButton = (ImageButton) v.findViewById(R.id.imageViewDelete);
		        ShareButton = (ImageButton) v.findViewById(R.id.imgFileShare);
		    }
		}
		
		/**
		 * The list is held by reference, so changes made by the caller appear after the adapter is
		 * notified.
		 */
		public FileInfoListAdapter(Context context, ArrayList mArrayList) {
			mList = mArrayList;
			mContext = context;
		}

		@Override
		public FileInfoListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			ViewHolder itemView = null;
			try {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				View view = inflater.inflate(R.layout.cardview_fileinfo_list_item, parent, false);
				itemView = new ViewHolder(view);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			
			return itemView;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			try {
				// A position beyond the list throws, and the outer catch prints it.
				final FileInfo fileInfo = mList.get(position);

				if (holder.ImageContainer != null) {
					if (holder.ImageContainer.getChildCount() > 0)
						holder.ImageContainer.removeAllViews();

					// The cell is 104 by 80 dp, converted to pixels again on every bind.
					int width = GeneralHelper.GetDisplayPixel(AppShared.gContext, 104);
					int height = GeneralHelper.GetDisplayPixel(AppShared.gContext, 80);
	        		
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
					holder.ImageContainer.setLayoutParams(lp);
					
					fileInfo.SetImageProperties(width, height);
					fileInfo.GetMyImageView().setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, 
							RelativeLayout.LayoutParams.MATCH_PARENT));
					if (fileInfo.GetFile().isDirectory())
						fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.CENTER);
					else
						fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.FIT_XY);
					holder.ImageContainer.addView(fileInfo.GetMyImageView());
				}
				if (holder.Title != null) {
					// Both branches show the plain name, for files and folders alike.
					if (fileInfo.GetFile().isFile()) {
						holder.Title.setText(fileInfo.GetFile().getName());
					}
					else {
						holder.Title.setText(fileInfo.GetFile().getName());
					}
				}
				if (holder.FileSize != null) {
					// isFile is false for directories and for paths that no longer exist, so both
					// hide the size.
					if (fileInfo.GetFile().isFile()) {
						holder.FileSize.setVisibility(View.VISIBLE);
						long bytes = fileInfo.GetFile().length();
						String sbytes = GeneralHelper.GetFileSizeString(bytes);
						holder.FileSize.setText(sbytes);
					}
					else {
						holder.FileSize.setVisibility(View.GONE);
					}
				}
				if (holder.DateTime != null) {
					if (fileInfo.GetFile().isFile()) {
						// lastModified gives milliseconds since the epoch, or 0 when it can't be
						// read, which shows the epoch date.
						Date dt = new Date(fileInfo.GetFile().lastModified());
						holder.DateTime.setText(AppShared.FormatDate.format(dt));
					}
					else {
						// Counts only the children that pass AppShared.ImageListFilter: a folder
						// with 2 matching subfolders and 3 matching files shows "2 folders, 3
						// images". listFiles returns null when the path can't be listed, which
						// gives "0 folders, 0 images".
						File[] imagefiles = fileInfo.GetFile().listFiles(AppShared.ImageListFilter);
						int folderCount = 0, imageCount = 0;
						if (imagefiles != null) {
					        for (File image : imagefiles)
					        	if (image.isDirectory())
					        		folderCount++;
				        		else
				        			imageCount++;
						}
						holder.DateTime.setText(String.valueOf(folderCount) + " folders, " + String.valueOf(imageCount) + " images");
					}
				}
				
				// selection
				if (holder.Selected != null) {
					// INVISIBLE here keeps the checkbox's space, so folder rows keep the same
					// layout as file rows.
					if (fileInfo.GetFile().isDirectory()) {
						holder.SelectedContainer.setVisibility(View.INVISIBLE);
						holder.Selected.setEnabled(false);
					}
					else {
						holder.SelectedContainer.setVisibility(View.VISIBLE);
						holder.Selected.setEnabled(true);
						holder.Selected.setChecked(fileInfo.IsSelected());
						holder.Selected.setTag(fileInfo);
						holder.Selected.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CheckBox chkview = (CheckBox) v;
								FileInfo fInfo = (FileInfo)chkview.getTag();
								fInfo.Selected(chkview.isChecked());
							}
						});
					}
				}
				// Share shows only for regular files; the click checks isFile again, so a file
				// removed after binding is not reported.
				if (holder.ShareButton != null) {
					if (fileInfo.GetFile().isFile()) {
						holder.ShareButton.setVisibility(View.VISIBLE);
						holder.ShareButton.setTag(fileInfo);
						holder.ShareButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// position is the bind-time index; if items move without a rebind
								// it can differ from the item's current index.
								if (mFileEvent != null) 
									if (fileInfo.GetFile().isFile())
										mFileEvent.FileShareClick(position, fileInfo);
							}
						});
					}
					else {
						holder.ShareButton.setVisibility(View.GONE);
					}
				}
				// Same rules as share: visible only for regular files, re-checked at click time,
				// and ignored while mFileEvent is null.
				if (holder.DeleteButton != null) {
					if (fileInfo.GetFile().isFile()) {
						holder.DeleteButton.setVisibility(View.VISIBLE);
						holder.DeleteButton.setTag(fileInfo);
						holder.DeleteButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mFileEvent != null) 
									if (fileInfo.GetFile().isFile())
										mFileEvent.FileDeleteClick(position, fileInfo);
							}
						});
					}
					else {
						holder.DeleteButton.setVisibility(View.GONE);
					}
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public int getItemCount() {
			// Needs a non-null list from the constructor.
			return mList.size();
		}
	}
	
	//-------------------------------------------
	
	public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {
		/**
		 * Video list: same card content as the file list but with the video filter, and a
		 * whole-row click instead of share and delete buttons.
		 */
		private ArrayList<FileInfo> mList = null;
		private Context mContext = null;
		/**
		 * Used by the row click with no null check, so SetItemEvents must be called before rows
		 * can be clicked.
		 */
		private AdapterItemEvents mItemEvents = null;
		
		public class ViewHolder extends RecyclerView.ViewHolder
		{
		    public TextView Title;
		    public TextView DateTime;
		    public CheckBox Selected;
		    public LinearLayout ImageContainer;
		    public TextView FileSize;

			public ViewHolder(View v) {
		        super(v);
		        
		    	ImageContainer = (LinearLayout) v.findViewById(R.id.layoutImageContainer);
		        Title = (TextView) v.findViewById(R.id.textViewItemTitle);
		        DateTime = (TextView) v.findViewById(R.id.textViewItemDateTime);
		        Selected = (CheckBox) v.findViewById(R.id.checkBoxItemSelected);
		        FileSize = (TextView) v.findViewById(R.id.textViewFileSize);
		    }
		}
		
		public VideoListAdapter(Context context, ArrayList mArrayList) {
			mList = mArrayList;
			mContext = context;
		}

		public void SetItemEvents(AdapterItemEvents itemEvents) {
			mItemEvents = itemEvents;
		}
		
		@Override
		public VideoListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			ViewHolder itemView = null;
			try {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				View view = inflater.inflate(R.layout.cardview_fileinfo_video_list_item, parent, false);
				itemView = new ViewHolder(view);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			
			return itemView;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			try {
				final FileInfo fileInfo = mList.get(position);

				if (holder.ImageContainer != null) {
					if (holder.ImageContainer.getChildCount() > 0)
						holder.ImageContainer.removeAllViews();

					// Same 104 by 80 dp cell as the file list adapter.
					int width = GeneralHelper.GetDisplayPixel(AppShared.gContext, 104);
					int height = GeneralHelper.GetDisplayPixel(AppShared.gContext, 80);
	        		
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
					holder.ImageContainer.setLayoutParams(lp);
					
					fileInfo.SetImageProperties(width, height);
					fileInfo.GetMyImageView().setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, 
							RelativeLayout.LayoutParams.MATCH_PARENT));
					if (fileInfo.GetFile().isDirectory())
						fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.CENTER);
					else
						fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.FIT_XY);
					holder.ImageContainer.addView(fileInfo.GetMyImageView());
				}
				if (holder.Title != null) {
					if (fileInfo.GetFile().isFile()) {
						holder.Title.setText(fileInfo.GetFile().getName());
					}
					else {
						holder.Title.setText(fileInfo.GetFile().getName());
					}
				}
				if (holder.FileSize != null) {
					if (fileInfo.GetFile().isFile()) {
						holder.FileSize.setVisibility(View.VISIBLE);
						long bytes = fileInfo.GetFile().length();
						String sbytes = GeneralHelper.GetFileSizeString(bytes);
						holder.FileSize.setText(sbytes);
					}
					else {
						holder.FileSize.setVisibility(View.GONE);
					}
				}
				if (holder.DateTime != null) {
					if (fileInfo.GetFile().isFile()) {
						Date dt = new Date(fileInfo.GetFile().lastModified());
						holder.DateTime.setText(AppShared.FormatDate.format(dt));
					}
					else {
						// For a folder, children passing AppShared.VideoListFilter are split into
						// subfolders and the rest: 1 subfolder and 4 videos show "1 folders, 4
						// videos(mp4)".
						File[] videofiles = fileInfo.GetFile().listFiles(AppShared.VideoListFilter);
						int folderCount = 0, videoCount = 0;
						if (videofiles != null) {
					        for (File video : videofiles)
					        	if (video.isDirectory())
					        		folderCount++;
				        		else
				        			videoCount++;
						}
						holder.DateTime.setText(String.valueOf(folderCount) + " folders, " + String.valueOf(videoCount) + " videos(mp4)");
					}
				}
				
				// For a directory, the static root is set before the callback so the listener can
				// read the folder just chosen.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (fileInfo.GetFile().isDirectory()) 
							MyListAdapters.FileInfoListRootFile = fileInfo.GetFile();
						// Reads the item back from mList at the bind-time position, not the
						// captured fileInfo.
						mItemEvents.ItemViewClicked(mList.get(position));
					}
				});
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public int getItemCount() {
			return mList.size();
		}
		
		/**
		 * Throws IndexOutOfBoundsException for a position outside the list.
		 */
		public FileInfo getItem(int position) {
			return mList.get(position);
		}
	}
	
	//-------------------------------------------
	
	public class FileExplorerListAdapter extends RecyclerView.Adapter<FileExplorerListAdapter.ViewHolder> {
		/**
		 * File explorer list: selection is always hidden, and delete, share and row clicks all go
		 * to the per-adapter AdapterItemEvents.
		 */
		private ArrayList<FileInfo> mList = null;
		private Context mContext = null;
		/**
		 * Called on every click with no null check, so it must be set through SetItemEvents first.
		 */
		private AdapterItemEvents mItemEvents = null;
		
		public class ViewHolder extends RecyclerView.ViewHolder
		{
		    public TextView Title;
		    public TextView DateTime;
		    public CheckBox Selected;
		    public LinearLayout ImageContainer, SelectedContainer;
		    public TextView FileSize;
		    public ImageView DeleteButton, ShareButton;

			public ViewHolder(View v) {
		        super(v);
		        
		    	ImageContainer = (LinearLayout) v.findViewById(R.id.layoutImageContainer);
		        Title = (TextView) v.findViewById(R.id.textViewItemTitle);
		        DateTime = (TextView) v.findViewById(R.id.textViewItemDateTime);
		        Selected = (CheckBox) v.findViewById(R.id.checkBoxItemSelected);
		        SelectedContainer = (LinearLayout) v.findViewById(R.id.layoutSelected);
		        FileSize = (TextView) v.findViewById(R.id.textViewFileSize);
		        DeleteButton = (ImageView) v.findViewById(R.id.imageViewDelete);
		        ShareButton = (ImageView) v.findViewById(R.id.imgFileShare);
		    }
		}
		
		public FileExplorerListAdapter(Context context, ArrayList mArrayList) {
			mList = mArrayList;
			mContext = context;
		}

		public void SetItemEvents(AdapterItemEvents itemEvents) {
			mItemEvents = itemEvents;
		}
		
		@Override
		public FileExplorerListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			ViewHolder itemView = null;
			try {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				View view = inflater.inflate(R.layout.cardview_fileinfo_explorer_list_item, parent, false);
				itemView = new ViewHolder(view);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			
			return itemView;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			try {
				final FileInfo fileInfo = mList.get(position);

				if (holder.ImageContainer != null) {
					if (holder.ImageContainer.getChildCount() > 0)
						holder.ImageContainer.removeAllViews();

					int width = GeneralHelper.GetDisplayPixel(AppShared.gContext, 104);
					int height = GeneralHelper.GetDisplayPixel(AppShared.gContext, 80);
	        		
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
					holder.ImageContainer.setLayoutParams(lp);
					
					fileInfo.SetImageProperties(width, height);
					fileInfo.GetMyImageView().setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, 
							RelativeLayout.LayoutParams.MATCH_PARENT));
					if (fileInfo.GetFile().isDirectory())
						fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.CENTER);
					else
						fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.FIT_XY);
					holder.ImageContainer.addView(fileInfo.GetMyImageView());
				}
				if (holder.Title != null) {
					if (fileInfo.GetFile().isFile()) {
						holder.Title.setText(fileInfo.GetFile().getName());
					}
					else {
						holder.Title.setText(fileInfo.GetFile().getName());
					}
				}
				if (holder.FileSize != null) {
					if (fileInfo.GetFile().isFile()) {
						holder.FileSize.setVisibility(View.VISIBLE);
						long bytes = fileInfo.GetFile().length();
						String sbytes = GeneralHelper.GetFileSizeString(bytes);
						holder.FileSize.setText(sbytes);
					}
					else {
						holder.FileSize.setVisibility(View.GONE);
					}
				}
				if (holder.DateTime != null) {
					if (fileInfo.GetFile().isFile()) {
						Date dt = new Date(fileInfo.GetFile().lastModified());
						holder.DateTime.setText(AppShared.FormatDate.format(dt));
					}
					else {
						File[] imagefiles = fileInfo.GetFile().listFiles(AppShared.ImageListFilter);
						int folderCount = 0, imageCount = 0;
						if (imagefiles != null) {
					        for (File image : imagefiles)
					        	if (image.isDirectory())
					        		folderCount++;
				        		else
				        			imageCount++;
						}
						holder.DateTime.setText(String.valueOf(folderCount) + " folders, " + String.valueOf(imageCount) + " images");
					}
				}
				
				// selection
				holder.SelectedContainer.setVisibility(View.GONE);
				
				// Buttons are hidden only for directories; a path that no longer exists is not a
				// directory, so its row still shows them.
				if (holder.DeleteButton != null) {
					if (fileInfo.GetFile().isDirectory())
						holder.DeleteButton.setVisibility(View.GONE);
					else {
						holder.DeleteButton.setVisibility(View.VISIBLE);
						holder.DeleteButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Passes the item at the bind-time position, re-read from mList
								// when the click happens.
								mItemEvents.ItemDeleteClicked(mList.get(position));
							}
						});
					}
				}
				if (holder.ShareButton != null) {
					if (fileInfo.GetFile().isDirectory())
						holder.ShareButton.setVisibility(View.GONE);
					else {
						holder.ShareButton.setVisibility(View.VISIBLE);
						holder.ShareButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Same as delete: the item is re-read at click time and the events
								// object must already be set.
								mItemEvents.ItemShareClicked(mList.get(position));
							}
						});
					}
				}

				// Every row, folder or file, reports its click the same way; the caller decides
				// what opening means.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mItemEvents.ItemViewClicked(mList.get(position));
					}
				});
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public int getItemCount() {
			return mList.size();
		}
		
		/**
		 * Throws IndexOutOfBoundsException for a position outside the list.
		 */
		public FileInfo getItem(int position) {
			return mList.get(position);
		}
	}
	
}
