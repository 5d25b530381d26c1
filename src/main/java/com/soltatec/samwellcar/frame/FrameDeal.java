/*
 * Buffers raw frames and dispatches them on a worker thread. addFrame appends byte arrays to a
 * synchronized FIFO list. After startDeal, the worker removes the oldest entry, parses it with
 * FrameFactroy.getFrameFromByte, and acts only on group 4 frames: key codes become Handler
 * messages, version frames become a package-local broadcast, and matching ACKs reach registered
 * listeners. stopDeal only clears the worker's run flag, and a later startDeal creates a new
 * thread.
 */
package com.soltatec.samwellcar.frame;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class FrameDeal {
	/**
	 * Any thread can append here; only the worker removes entries, always from index 0.
	 */
	private List<byte[]> mlistFrameBuffer = Collections.synchronizedList(new ArrayList<byte[]>());
	private FramDealThread mFrameDealThread;
	private Context mContext;
	private Handler mHandler;
	private List<AOADisconnectedACKListener> mAOADisconnectedListenerList  = new ArrayList<AOADisconnectedACKListener>(); 
	
	public FrameDeal(Context context, Handler handler){
		mContext = context.getApplicationContext();
		mHandler = handler;
	}

	public void addFrame(byte[] byFrame){
		synchronized(mlistFrameBuffer){
			mlistFrameBuffer.add(byFrame);
		}
	}

	/**
	 * A listener equal to one already registered is ignored. There is no removal method.
	 */
	public void registerAOADisconnectACKListener(AOADisconnectedACKListener listener){
		synchronized(mAOADisconnectedListenerList){
			if(!mAOADisconnectedListenerList.contains(listener))
				mAOADisconnectedListenerList.add(listener);
		}
	}


	/**
	 * The old thread is not joined. It may finish its current iteration before it sees the cleared
	 * flag.
	 */
	public void stopDeal(){
		if(mFrameDealThread != null){
			mFrameDealThread.cancel();
			mFrameDealThread = null;
		}
	}

	public void startDeal(){
		if(mFrameDealThread == null){
			mFrameDealThread = new FramDealThread();
			mFrameDealThread.start();
		}
	}

	public class FramDealThread extends Thread{
		private volatile boolean mbRun = true;
		
		@Override
		public void run() {
			BaseFrame frame = null;
			while(mbRun){
				// The size check runs outside the lock. When the list is empty, the thread polls
				// every 5 ms.
				if(mlistFrameBuffer.size()>0){
					synchronized(mlistFrameBuffer){
						// The flag is checked again after taking the lock, so a cancel that
						// happened while waiting stops the thread before it removes a frame.
						if(!mbRun) break;
						frame = FrameFactroy.getFrameFromByte(mlistFrameBuffer.remove(0));
					}
					// The factory returns null for short frames, a wrong head or tail, unhandled
					// IDs, or a constructor exception. That frame is dropped and the thread pauses
					// for 50 ms.
					if(frame == null){
						try {
							Thread.sleep(50); //when the frame is null, let the thread sleep
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					// Exceptions are logged rather than rethrown, so one bad frame does not end
					// the loop.
					try{
						processFrame(frame);
					}catch(Exception ex){
						Logger log = Logger.getLogger(FramDealThread.class);
						log.info("processFrame Exception:" + ex.toString());
					}
				}else{
					try {
						Thread.sleep(5); //when the list is empty, let the thread sleep
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		private void cancel(){
			mbRun = false;
		}

		private void processFrame(BaseFrame frame){
			if(frame == null){
				Log.w(this.getClass().getName(), "processFrame() frame is null");
				return;
			}
			
			Logger log = Logger.getLogger(FrameDeal.class);
			// Only group 4 is handled. Data ID 1 parses but falls to default and is dropped; 0xFF
			// is the ACK.
			if(4 == frame.getGroupID()){
				int iDataID = frame.getDataID();
				switch(iDataID){
					case 2: //key value frame
						KeyValueFrame keyframe = (KeyValueFrame) frame;
						int iKeyValue = keyframe.getKeyValue();
						// 261 corresponds to key bytes 05 01 at offsets 8–9.
						if(261 == iKeyValue) {
							log.info("FrameDeal processFrame() process keyvalue change orientation ++");
							mHandler.sendEmptyMessage(CommMessage.MS_ORIENTATION_CHANGE);
							log.info("FrameDeal processFrame() process keyvalue change orientation --");
						}else if(262 == iKeyValue)
							mHandler.sendEmptyMessage(CommMessage.MS_SWITCH_TO_CAR_MAINACTIVITY);
						break;
					case 3:
						//process the Queue request ame version
						if(mContext != null){
							CEVersionInfoFrame ameVersionFrame = (CEVersionInfoFrame)frame;
							Intent intent = new Intent(CommMessage.ACTION_AME_VERSION);
							intent.putExtra(CommMessage.KEY_VERSIOIN, ameVersionFrame.getAMEVersion());
							intent.setPackage(mContext.getPackageName());
							mContext.sendBroadcast(intent);
						}
						break;
					case 0xFF: //ACK frame
						// The factory builds an ACKFrame for group 4 with data ID 0xFF, so this
						// cast matches.
						if(isAOADisconnectACKFrame((ACKFrame) frame)){
							synchronized(mAOADisconnectedListenerList){
								// Callbacks run on the worker thread while the listener list lock
								// is held.
								for(AOADisconnectedACKListener listener : mAOADisconnectedListenerList)
									listener.onReciveAOADisConnectedAck();
							}
						}
						break;
					default:
						break;
				}
			}			
		}
		
		private boolean isAOADisconnectACKFrame(ACKFrame frame){
			boolean result = false;
			if(frame != null){
				int iAssociateGroupID = frame.getAssociateGroupId();
				int iAssociageFrameID = frame.getAssociateDataId();
				// Matches only a positive ACK (status 0) that answers group 3, data ID 4.
				if(3 ==  iAssociateGroupID && 4 == iAssociageFrameID && frame.getACKStatus() == 0){
					Logger.getLogger(FrameDeal.class).info("isAOADisconnectACKFrame() it is the AOA disconnected ack");
					result = true;
				}
				
			}
			
			return result;
		}
	}

	public interface AOADisconnectedACKListener{
		void onReciveAOADisConnectedAck();
	}
}
