/*
 * Shows one note entry passed in by intent and lets the user open its content: type 1 entries are
 * PDFs and all other types are videos. A tap on the picture either starts the video player with a
 * URL built from the entry or, for PDFs, opens a locally cached encrypted copy. When no copy
 * exists, downloadTask fetches the file on a background thread with several byte-range workers,
 * encrypts it, deletes the plain file and posts a message to handler, which opens the PDF viewer
 * or shows an error. The static file paths set in onCreate are shared by download, the thread and
 * handler, so onCreate must run first.
 */
package com.android.norletra.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikooiap.download.FileDownloadThread;
import com.android.norletra.phone.entity.MineSayEntity;
import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.Preference;
import com.umeng.analytics.MobclickAgent;

import norletra.core.json.refer.AQuery;
import norletra.core.pdf.DESCrypto;
import norletra.core.widget.CustomProgressDialog;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

public class MineSayBroswerActivity extends Activity implements View.OnClickListener{
	private ImageView backImg,picImg,videoIcon,pdfIcon;
	private TextView  content;
	private CustomProgressDialog progressDialog;
	
	/**
	 * Intent extra key under which the caller passes the serialized MineSayResults that onCreate
	 * reads.
	 */
	public static final String RESULT_ENTITY =  "result_entity";
	
	/**
	 * Running byte total, rebuilt on each polling pass of the download thread; fileSize holds the
	 * server-reported content length, and both are written from that background thread.
	 */
	private int downloadedSize = 0; 
	private int fileSize=0;
	
	private MineSayEntity.MineSayResults result = null;
	/**
	 * Plain and encrypted PDF copies are kept in this folder on external storage; download creates
	 * the folder when it is absent.
	 */
	private static final String PDF_DOWNLOAD_DIR = Environment.getExternalStorageDirectory()+"/MyDownload/";
	/**
	 * Set in onCreate from the entry id, so id 7 gives .../MineSay-7.pdf and
	 * .../MineSay-7-ecypt.pdf; the download thread, its callback and the handler all read these
	 * static paths.
	 */
	private static String ecypt_begin_pdf_fileName = "";
	private static String ecypt_end_pdf_fileName = "";
	
	/**
	 * Message codes 0 and 1, posted from the download thread to handler.
	 */
	private static final int DOWNLOAD_PDF = 0;
	private static final int DOWNLOAD_PDF_ERROR = DOWNLOAD_PDF+1;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mine_say_broswer);
		
		//获得pdf文档对象
		result = (MineSayEntity.MineSayResults)(getIntent().getSerializableExtra(RESULT_ENTITY));
		
		Log.v("tbp", "screen shot:"+result.getScreenshot());
		Log.v("tbp", "share url:"+result.getShare_url());
		Log.v("tbp", "say url:"+result.getUrl());
		
		ecypt_begin_pdf_fileName = PDF_DOWNLOAD_DIR+"MineSay-"+result.getId()+".pdf";
        ecypt_end_pdf_fileName = PDF_DOWNLOAD_DIR+"MineSay-"+result.getId()+"-ecypt"+".pdf";
		
		progressDialog = CustomProgressDialog.createDialog(this);
		backImg =(ImageView)findViewById(R.id.mine_say_back_btn);
		picImg = (ImageView)findViewById(R.id.mine_say_see_pic);
		videoIcon = (ImageView)findViewById(R.id.mine_say_video_icon);
		pdfIcon = (ImageView)findViewById(R.id.mine_say_pdf_icon);
		content = (TextView)findViewById(R.id.mine_say_see_content);
		
		backImg.setOnClickListener(this);
		picImg.setOnClickListener(this);
		
		// Type 1 is treated as a PDF entry; any other type is treated as video, which also loads
		// the screenshot into picImg.
		if(result != null){
			Log.v("tbp", "type="+result.getType());
			if(result.getType()==1){ //pdf
				videoIcon.setVisibility(ImageView.GONE);
				pdfIcon.setVisibility(ImageView.VISIBLE);
			}else{ //video
				videoIcon.setVisibility(ImageView.VISIBLE);
				pdfIcon.setVisibility(ImageView.GONE);
				new AQuery(picImg).image(result.getScreenshot(), false, false);
			}
			content.setText(result.getContent());
		}
	}
	
	@Override
	protected void onResume() {
    	MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
    	MobclickAgent.onPause(this);
		super.onPause();
	}

	public void onClick(View v) {
		switch(v.getId()){
			case R.id.mine_say_back_btn : 
				
				this.finish();
				
				break;
				
			case R.id.mine_say_see_pic:
				
				// For PDFs the same tap either opens the cached encrypted copy or starts a
				// download; for video it launches the player with a derived URL.
				if(result.getType()==1){
					//查看笔记[文档]内容
					download(result.getUrl());
				}else{
					//查看笔记[视频]内容
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					Log.v("tbp", "share url:"+result.getShare_url());
					// The player URL is the entry URL plus the avthumb/mp4/ss/ path and the
					// segment of the share URL between its first two '&' characters.
					String url = result.getUrl()+"?avthumb/mp4/ss/"+buildVideoUrl(result.getShare_url());
					Log.v("tbp", "vedio url:"+url);
					bundle.putString("video_url", url);
					bundle.putString("play_type", "2");
					intent.putExtras(bundle);
					intent.putExtra("show_share_icon", false); // 不显示分享图标
					intent.setClass(MineSayBroswerActivity.this, ActivityVideoPlayer.class);			
					MineSayBroswerActivity.this.startActivity(intent);
					
				}
				
				break;
				
			default: break;
		}
	}
	
	/**
	 * Returns the text between the first and second '&': for "a&b=1&c", beginPos is 1, endPos is 5
	 * and the result is "b=1". An empty string yields null, and the input needs at least two '&'
	 * for the substring bounds to be valid.
	 */
	private String buildVideoUrl(String url){
		String rslt = null;
		if(!"".equals(url)){
			int beginPos = url.indexOf("&");
			int endPos = url.indexOf("&",beginPos+1);
			rslt = url.substring(beginPos+1,endPos);
		}
		return rslt;
	}
	
	/**
	 * Creates the folder, then checks only for the encrypted copy. If it is present, the viewer
	 * opens at once with the user's email as watermark text; otherwise the progress dialog shows
	 * and a two-way split download of the plain file starts.
	 */
	protected void download(String url) {

	    File file = new File(PDF_DOWNLOAD_DIR);  
        if (!file.exists()) {  
            file.mkdirs();  
        }
    	File downFile = new File(ecypt_end_pdf_fileName);
    	if (downFile.exists()) {
    		String waterText = Preference.getUserInfo(MineSayBroswerActivity.this, "email");
    		Intent intent = new Intent(MineSayBroswerActivity.this, GikooPDFActivity.class);
    		intent.setAction(Intent.ACTION_VIEW);
    		intent.putExtra("water_mark_text", waterText);
    		intent.putExtra("pdf_url", ecypt_end_pdf_fileName);//the pdf url
    		intent.putExtra("update_ratio_flag", false);//update read ratio
    		intent.putExtra("show_minesay_flag", false);
    		startActivityForResult(intent, 0);
    	} else {
    		progressDialog.show();
	        downloadTask dt = new downloadTask(url,2,ecypt_begin_pdf_fileName);
	        dt.start();
    	}
	}
	
	/**
	 * Background thread that fetches the PDF into one file using FileDownloadThread workers over
	 * separate byte ranges, waits for all of them, then encrypts the result.
	 */
	public class downloadTask extends Thread{
		
		String fileName;
		String pdfUrl;
        private int blockSize,downloadSizeMore;
        private 
        int threadNum=5; //线程数
        public downloadTask(String pdfUrl,int threadNum,String fileName){
            this.pdfUrl=pdfUrl;
            this.threadNum=threadNum;
            this.fileName=fileName;
        }

        public void run(){
            FileDownloadThread[] fds=new FileDownloadThread[threadNum];
            try {
                URL url=new URL(pdfUrl);
                /**
                 * 根据URL创建一个URLConnection对象
                 */
                URLConnection conn = url.openConnection();
                // Opening and closing the stream makes the connection, so the content length
                // header can be read.
                conn.getInputStream().close();
                /**
                 * 返回文件的总长度
                 */
                fileSize=conn.getContentLength();
                /**
                 * 根据流的大小算出每条线程要下载的大小
                 */
                blockSize=fileSize/threadNum;
                // Example: 1001 bytes over 2 threads gives blockSize 500 and remainder 1. Thread 0
                // fetches 0-499 and the last thread fetches 500-1000, since it always ends at
                // fileSize - 1 and so picks up the remainder.
                downloadSizeMore = (fileSize % threadNum);
                /**
                 *构建保存文件 
                 */
                File file=new File(fileName);                           
                for(int i=0;i<threadNum;i++){
                    /**
                     * 这里要注意的是(blockSize*i, blockSize*(i+1)-1)
                     * 为什么有个-1呢？
                     * 比如：我现在要下载一个1000byte左右的文件
                     * 用两个线程来下载，那么每个线程下载的大小是500字节
                     * 这时候问题来了，第一个线程下载0-499,第二个线程下载500-999
                     * 但是http用来定位位置的指针是包括尾字节的,也就是说你指定了（0-499,500-999）
                     * 这样就把第500个字节下载了两次，所以需要-1
                     */
                    FileDownloadThread fdt=new FileDownloadThread(url, file, blockSize*i, i == threadNum - 1 ? fileSize - 1 : (blockSize*(i+1)-1));
                    fdt.setName("Thread"+i);
                    fdt.start();
                    fds[i]=fdt;
                }
                boolean finished=false;
                // Polls without pause until every worker reports finished, rebuilding the total on
                // each pass from the remainder plus each worker's count.
                while(!finished){
                    /**
                     * 借用downloadedSize来统计下载的总长度
                     */
					downloadedSize = downloadSizeMore;
                    finished = true;
                    for(int i=0, n = fds.length; i < n;i++){
                          downloadedSize+=fds[i].getDownloadSize();
                          if(!fds[i].isFinished()){
                              finished = false;
                          }
                    }
                    
                     
                }
                
				// Writes the encrypted copy from the plain file; the callback deletes the plain
				// file whatever the result, closes the dialog and posts success or error to
				// handler.
				DESCrypto.encryptFileWithMark(ecypt_begin_pdf_fileName,
						ecypt_end_pdf_fileName,
						"!#1234@",
						new DESCrypto.EncryptCallback() {
							@Override
							public void callback(int resultCode) {
								// only the encrypted copy is kept
								new File(ecypt_begin_pdf_fileName).delete();
								progressDialog.dismiss();
								if (resultCode == DESCrypto.SUCCESS) {
									handler.sendEmptyMessage(DOWNLOAD_PDF);
								} else {
									handler.sendEmptyMessage(DOWNLOAD_PDF_ERROR);
								}
							}
				});
				
                sleep(1000);

            } 
            catch (Exception e) {
                // Any failure in connecting, splitting or starting encryption ends in the error
                // toast.
                progressDialog.dismiss();
            	handler.sendEmptyMessage(DOWNLOAD_PDF_ERROR);
            }
        }
    }
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * may start activities and show toasts.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case DOWNLOAD_PDF:
					String waterText = Preference.getUserInfo(MineSayBroswerActivity.this, "email");
					Intent intent = new Intent(MineSayBroswerActivity.this, GikooPDFActivity.class);
					intent.setAction(Intent.ACTION_VIEW);
					intent.putExtra("water_mark_text", waterText);
					intent.putExtra("pdf_url", ecypt_end_pdf_fileName);//the pdf url
					// Unlike the cached path, this launch also passes the entry id and leaves out
					// show_minesay_flag.
					intent.putExtra("pdf_id", result.getId()+"");
					intent.putExtra("update_ratio_flag", false);//update read ratio
					MineSayBroswerActivity.this.startActivityForResult(intent, DOWNLOAD_PDF);
	
					break;
				case DOWNLOAD_PDF_ERROR:
					Toast.makeText(MineSayBroswerActivity.this, "打开PDF文档失败", Toast.LENGTH_SHORT).show();
					break;
				default: break;
			}
			
		}
	};

	
	
}
