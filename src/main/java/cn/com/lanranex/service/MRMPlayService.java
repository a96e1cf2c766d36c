/*
 * Runs as an Android service that drives the current UPnP renderer through Cling AVTransport
 * actions (Stop, SetAVTransportURI, Play, Pause, GetTransportInfo, GetPositionInfo). Requests
 * arrive as cn.com.PLAY_CONTROL broadcasts or as direct calls through the static
 * MRMApplication.playService. A song switch chains Stop, then SetAVTransportURI, then Play, and
 * each successful Play or Pause queries the transport state and passes it to
 * handlePlayerStateChanged. Shared state lives in MRMApplication.app: the playlist, the playing
 * index, the device's cached transport state, position and duration, and mCurrentOperating, which
 * marks the action in flight. A one-second timer polls position only while no operation is in
 * flight, and those values decide whether a STOPPED report means the track finished.
 */
package cn.com.lanranex.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.com.lanranex.activity.MRMDLNAControlActivity;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.global.MRMCommomMethod;
import cn.com.lanranex.global.MRMConstant;
import cn.com.lanranex.protocal.MRMProtocal;
import cn.com.lanranex.tools.MRMPrintLog;
import cn.com.lanranex.tools.NetworkConnectChangedReceiver;
import cn.com.lanranex.upnp.util.MRMMusicItem;
import cn.com.lanranex.upnp.util.MRMPlayerDevice;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.types.UDAServiceId;
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.avtransport.callback.GetTransportInfo;
import org.fourthline.cling.support.avtransport.callback.Pause;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.avtransport.callback.Stop;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.TransportInfo;

public class MRMPlayService extends Service 
{
	/**
	 * Dispatches on the current_oper extra of a control broadcast. A new-song request also carries
	 * the song as a serializable extra under the key play_new_song. Operations that match none of
	 * the four names are ignored.
	 */
	class PlayControlReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context c, Intent intent) 
		{
			MRMPrintLog.i("LanraNex","Service接收到广播");
			String controlName = intent.getStringExtra("current_oper");
			if(controlName.equals("play_new_song"))
			{
				MRMMusicItem musicItem=(MRMMusicItem) intent.getSerializableExtra("play_new_song");
				readyPlayingSong(musicItem);
			}
			if (controlName.equals("play_pre_song")) 
			{
				playPrevSong(true);
				
			}
			if(controlName.equals("play_next_song"))
			{
				playNextSong(true);
					
			}
			if (controlName.equals("play_or_pause"))
			{
				playPauseSong();
			}
		}
		
	}
	
	/**
	 * Kept so that onDestroy can unregister the same instances that onCreate registered.
	 */
	private PlayControlReceiver playControlReciver=null;
	private NetworkConnectChangedReceiver netChangeReceiver=null;
	
	/**
	 * Both are created by startPositionTimer and set back to null by cancelPositionTimer, so the
	 * timer can be started again later.
	 */
	private Timer mPositionTimer=null;
	private TimerTask mPositionTimerTask=null;

	/**
	 * Returns null, so the service cannot be bound. Other code reaches it through
	 * MRMApplication.playService or the control broadcast.
	 */
	@Override
	public IBinder onBind(Intent intent) 
	{
		
		return null;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		MRMPrintLog.i("LanraNex","启动Service");
		// Publishes this instance so Cling callbacks and other components can call into it;
		// onDestroy clears it again.
		MRMApplication.playService=this;
		playControlReciver=new PlayControlReceiver();
		IntentFilter filter = new IntentFilter("cn.com.PLAY_CONTROL");
		registerReceiver(playControlReciver, filter);
		IntentFilter filter2 = new IntentFilter();
		netChangeReceiver = new NetworkConnectChangedReceiver();
		// The network receiver gets wifi state changes and connectivity changes for as long as the
		// service lives.
		filter2.addAction("android.net.wifi.STATE_CHANGE");
		filter2.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter2.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netChangeReceiver, filter2);
		// Position polling starts with the service and runs until onDestroy cancels it.
		startPositionTimer();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Clears the static reference and stops position polling before unregistering; a receiver
		// is unregistered only if it was created.
		MRMApplication.playService=null;
		cancelPositionTimer();
		if (playControlReciver!=null) 
		{
			unregisterReceiver(playControlReciver);
		}
		if (netChangeReceiver!=null) 
		{
			unregisterReceiver(netChangeReceiver);
		}
		
	}
	
	/**
	 * 播放上一首音乐
	 * @param isPressBtn
	 */
	public void playPrevSong(boolean isPressBtn)
	{
		// 1.获取到设置的播放模式
		// 2.根据播放模式决定上一首的音乐序号是多少
		// 获取到服务 1.查询服务 2.执行
		if (MRMApplication.app.curPlayerDevice != null
				&& MRMApplication.app.playingSongsArray != null
				&& !MRMApplication.app.playingSongsArray.isEmpty()
				&& MRMApplication.app.playingSong >= 0
				&& MRMApplication.app.playingSong <= MRMApplication.app.playingSongsArray.size()-1
				)
		{
			// getPrevPlayingSongIndex also writes the result into playingSong before the switch
			// starts, so the index already points at the new song when its PLAYING report arrives.
			// A -1 result means there is no earlier song to play, and nothing is sent.
			int prevSong=getPrevPlayingSongIndex(MRMApplication.app.playingSong,(byte) MRMApplication.app.currentPlayMode,isPressBtn);
			if(prevSong != -1)
			{
				readyPlayingSong(MRMApplication.app.playingSongsArray.get(prevSong));
			}
		}
		
	}
	/**
	 * 播放下一首音乐
	 * @param isPressBtn
	 */
	public void playNextSong(boolean isPressBtn)
	{
		
		// Uses the same guards as playPrevSong. isPressBtn is false when the advance is automatic
		// after a track ends, and then no-repeat modes can stop at the end of the list.
		if (MRMApplication.app.curPlayerDevice != null
				&& MRMApplication.app.playingSongsArray != null
				&& !MRMApplication.app.playingSongsArray.isEmpty())
		{
			Log.i("LanraNex", "playNextSong");
			if (MRMApplication.app.playingSong >= 0
					&& MRMApplication.app.playingSong <= MRMApplication.app.playingSongsArray.size()-1)
			{
				// Example: with 4 songs at index 3 in list-cycle mode, nextSong is 0 and
				// playingSong is already 0 when readyPlayingSong runs.
				int nextSong=getNextPlayingSongIndex(MRMApplication.app.playingSong,(byte) MRMApplication.app.currentPlayMode,isPressBtn);
				if(nextSong!=-1)
				{
					readyPlayingSong(MRMApplication.app.playingSongsArray.get(nextSong));
				}
			}
		}
		
	}
	/**
	 * 播放暂停音乐
	 */
	public void playPauseSong()
	{
		// Toggles by the cached transportState, not by a fresh query. Any state other than
		// TS_PLAYING, including paused, stopped or unknown, sends Play.
		if(MRMApplication.app.curPlayerDevice != null
				&& MRMApplication.app.playingSong >= 0
				&& MRMApplication.app.playingSong <= MRMApplication.app.playingSongsArray.size()-1
				&& MRMApplication.app.playingSongsArray != null 
				&& !MRMApplication.app.playingSongsArray.isEmpty())	
		{
			//标记当前是什么操作
			MRMApplication.app.mCurrentOperating=MRMConstant.OPER_PLAY_PAUSE;
			//执行暂停或播放的操作 1.查询服务 2.如果是播放，就停止，如果是停止，就播放
			if(MRMApplication.app.curPlayerDevice.transportState==MRMPlayerDevice.TransState.TS_PLAYING) //暂停
			{
				//暂停歌曲
				pausePlayingSong();
			}
			else   //播放
			{
				startPlayingSong();
			}	
		}
	}
	/**
	 * 暂停歌曲,记得是发送到当前设备
	 */
	public void pausePlayingSong()
	{
		// On success, the transport state is read again so handlePlayerStateChanged can record
		// PAUSED. Because the flag is OPER_PLAY_PAUSE, the player bar is then refreshed. On
		// failure, the flag returns to OPER_NONE so position polling resumes.
		if (MRMApplication.app.curPlayerDevice !=null)
		{
			org.fourthline.cling.model.meta.Service<?, ?> service =MRMApplication.app.curPlayerDevice.device.findService(new UDAServiceId("AVTransport"));
			MRMApplication.app.mUpnpService.getControlPoint().execute(new Pause(service) 
			{
				@Override
				public void success(ActionInvocation invocation)
				{
					super.success(invocation);
					Log.i("LanraNex", "Pause success!");
					MRMApplication.playService.GetCurrentTransport();
				}

				@Override
				public void failure(ActionInvocation invocation,UpnpResponse operation, String defaultMsg)
				{
					Log.i("LanraNex", "Pause failure : "+defaultMsg);
					MRMApplication.app.mCurrentOperating=MRMConstant.OPER_NONE;
				}
			});
		}
	}
	/**
	 * 请准备播放这个歌曲
	 * @param song
	 */
	public void readyPlayingSong(MRMMusicItem song)
	{
		// A renderer that is not stopped is stopped first, and the success handler of
		// stopPlayingSong then sends the new URI. Both paths therefore end in the same
		// SetAVTransportURI then Play sequence.
		if (song != null && MRMApplication.app.curPlayerDevice != null)
		{
			//判断该音箱的播放状态
			if(MRMApplication.app.curPlayerDevice.transportState != MRMPlayerDevice.TransState.TS_STOPPED)
			{
				//1.停止歌曲 2.并设置要播放的歌曲
				stopPlayingSong(song,1);
			}
			else
			{
				//直接发送新歌曲
				startPlayingNewSong(song,1);	
			}
		}		
	}
	
	/**
	 * 停止播放歌曲,记得是发送到当前设备
	 * @param song
	 * @param count
	 */
	public void stopPlayingSong(final MRMMusicItem song,final int count)
	{
		// Set before the device check so that position polling pauses for the whole
		// stop-and-switch. It becomes OPER_PLAY_NEW_SONG once the URI is sent.
		MRMApplication.app.mCurrentOperating=MRMConstant.OPER_STOP_TO_PLAY;
		if (MRMApplication.app.curPlayerDevice !=null)
		{
			
			org.fourthline.cling.model.meta.Service<?, ?> service =MRMApplication.app.curPlayerDevice.device.findService(new UDAServiceId("AVTransport"));
			Log.i("LanraNex", "Stop count : "+count);
			// Without an AVTransport service on the device, no Stop is sent and the song is not
			// switched.
			if (service == null)
			{
				Log.i("LanraNex", "service == null");
			}
			else 
			{
				MRMApplication.app.mUpnpService.getControlPoint().execute(new Stop(service) 
				{
					@Override
					public void success(ActionInvocation invocation)
					{
						super.success(invocation);
						Log.i("LanraNex", "Stop success!");
						// 已停止：其后的PLAYING结束切歌，即使渲染器的事件合并掉了STOPPED
						MRMApplication.app.curPlayerDevice.transportState = MRMPlayerDevice.TransState.TS_STOPPED;
						// A null song makes this a plain stop. The URI step starts with count 1,
						// so it gets its own retry budget.
						if(song != null)
						{
							//发送新歌曲信息
							startPlayingNewSong(song, 1);
						}
					}
					
					@Override
					public void failure(ActionInvocation invocation,UpnpResponse operation, String defaultMsg)
					{
						Log.i("LanraNex", "Stop failure : "+defaultMsg);
						MRMApplication.app.mCurrentOperating=MRMConstant.OPER_NONE;
						// count starts at 1 from readyPlayingSong, so the Stop is tried at most
						// five times in total. Each retry sets the flag back to OPER_STOP_TO_PLAY.
						if (count<5)
						{
							stopPlayingSong(song,count+1);
						}
					}
				});
			}		
		}
		
	}
	/**
	 * 播放新的歌曲,记得是发送到当前设备要修改
	 * @param newSong
	 * @param count
	 */
	public void startPlayingNewSong(final MRMMusicItem newSong ,int count)
	{
		if (newSong != null && MRMApplication.app.curPlayerDevice != null)
		{
			// OPER_PLAY_NEW_SONG stays set until handleTransportStateChanged sees TS_PLAYING.
			// Meanwhile, a STOPPED report does not trigger auto-advance and the position timer
			// does not poll.
			MRMApplication.app.mCurrentOperating=MRMConstant.OPER_PLAY_NEW_SONG;
			org.fourthline.cling.model.meta.Service<?, ?> service =MRMApplication.app.curPlayerDevice.device.findService(new UDAServiceId("AVTransport"));
			Log.i("LanraNex", "SetAVTransportURI count : "+count);
			
			Log.i("222", "musicItem.uri="+newSong.uri);
			
			// The DIDL metadata is sent along with the URI, and success chains straight into Play
			// before the UI is told the new program name.
			MRMApplication.app.mUpnpService.getControlPoint().execute(new SetAVTransportURI(service, newSong.uri, newSong.didl) {
				
				@Override
				public void success(ActionInvocation invocation) 
				{
					super.success(invocation);
					Log.i("LanraNex", "SetAVTransportURI success!");									 
					startPlayingSong();
					
					// The program name goes to a control screen only when the play-control
					// activity exists and one of two holds: the selected source lies strictly
					// between PROGRAM_DLNA and PROGRAM_INT_RAD, or the device model is DM838. The
					// DLNA control activity's handler is used when it exists.
					if(MRMApplication.playControlActivity!=null&&((MRMApplication.RequestVarSet.setSrcChecked>MRMProtocal.ProgramSource.PROGRAM_DLNA&&MRMApplication.RequestVarSet.setSrcChecked<MRMProtocal.ProgramSource.PROGRAM_INT_RAD)||MRMApplication.app.curDeviceModel==MRMProtocal.DeciveModel.DEVICE_DM838))
					{
						MRMApplication.app.programName=newSong.title;
						Log.i("222","dksafknsdmfndsb,MRMApplication.app.programName="+MRMApplication.app.programName);
						Message msg= Message.obtain();
						msg.what=MRMDLNAControlActivity.REFRESH_PROGRAM_NAME;
						if(MRMApplication.DlnaControlActivity!=null)
						{
							MRMApplication.DlnaControlActivity.myHandler2.sendMessage(msg);
						}
						else
						{
							MRMApplication.playControlActivity.myHandler2.sendMessage(msg);
						}
					}
				}
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) 
				{
					Log.i("LanraNex", "SetAVTransportURI failure : "+defaultMsg);
					MRMApplication.app.mCurrentOperating=MRMConstant.OPER_NONE;
					// Same five-attempt limit as stopPlayingSong. count is effectively final, so
					// the anonymous callback can read it.
					if (count<5)
					{
						startPlayingNewSong(newSong,count+1);
					}
				}
			});
		}	

	}
	/**
	 * 播放歌曲,记得是发送到当前设备要修改
	 */
	public void startPlayingSong()
	{
		// On success, the real transport state is fetched and passed to handlePlayerStateChanged.
		// That call refreshes the UI and, during a song switch, clears OPER_PLAY_NEW_SONG once
		// PLAYING is reported. A failure is only logged.
		if (MRMApplication.app.curPlayerDevice !=null)
		{
			
			org.fourthline.cling.model.meta.Service<?, ?> service =MRMApplication.app.curPlayerDevice.device.findService(new UDAServiceId("AVTransport"));
			MRMApplication.app.mUpnpService.getControlPoint().execute(new Play(service) 
			{
				@Override
				public void success(ActionInvocation invocation)
				{
					super.success(invocation);
					Log.i("LanraNex", "Play success!");
					MRMApplication.playService.GetCurrentTransport();
				}
				
				@Override
				public void failure(ActionInvocation invocation,UpnpResponse operation, String defaultMsg)
				{
					Log.i("LanraNex", "Play failure : "+defaultMsg);
				}
			});
		}
		
	}
	
	/**********************************************************上一首，下一首的算法** begin*******************************************************************************/
	/**
	 * 计算上一首播放的歌曲
	 * @param curPlayingSongNum
	 * @param playModel
	 * @return
	 */
	public int getPrevPlayingSongIndex(int curPlayingSongNum,byte playModel,boolean isPressBtn)
	{
		// 获取到播放那个一首歌曲 -- 首先知道当前播放的歌曲，根据当前播放歌曲进行计算
		int prevPlayingSong = -1;
		// Returns the index to play before curPlayingSongNum, or -1 for none, and stores it in
		// playingSong. An out-of-range input is returned unchanged, and playingSong is left as it
		// is.
		if (curPlayingSongNum >= 0
				&& curPlayingSongNum <= MRMApplication.app.playingSongsArray.size()-1
				)
		{
			if (MRMApplication.app.playingSongsArray != null
					&& !MRMApplication.app.playingSongsArray.isEmpty())
			{
				
				// The mode blocks test different values, so at most one applies. PLAY_ONE_CYCLE
				// without a button press matches none and returns the current index, which replays
				// the same song.
				prevPlayingSong = curPlayingSongNum;
				// 5种播放模式
				// 1.单曲播放
				// 2.单曲循环
				// 3.列表播放
				// 4.列表循环
				// 5.随机播放
				if (playModel == MRMProtocal.PlayMode.PLAY_ORDER_NOCYCLE
						|| playModel == MRMProtocal.PlayMode.PLAY_LIST_CYCLE)
				{
					// Example with 3 songs at index 0: the index becomes -1. PLAY_LIST_CYCLE or a
					// button press wraps it to 2; otherwise PLAY_ORDER_NOCYCLE returns -1 and
					// nothing more plays.
					prevPlayingSong--;
					if (prevPlayingSong < 0)
					{
						prevPlayingSong = -1;
						if (playModel == MRMProtocal.PlayMode.PLAY_LIST_CYCLE
								|| isPressBtn) 
						{
							prevPlayingSong = MRMApplication.app.playingSongsArray.size()-1;
						}
						else 
						{
							// 已经到头啊，有木有
							prevPlayingSong = -1;
						}
					}
				}
				// 随机播放
				if (playModel == MRMProtocal.PlayMode.PLAY_RANDOM)
				{
					// Picks any index in [0, size), so the current song can be chosen again. The
					// list is non-empty here, so nextInt gets a positive bound.
					Random random = new Random();
					prevPlayingSong = random
							.nextInt(Math.abs(MRMApplication.app.playingSongsArray.size()));
				}
				// 单曲循环播放,点击的是上一首的按钮
				if (playModel == MRMProtocal.PlayMode.PLAY_ONE_CYCLE && isPressBtn)
				{
					// A press in single-repeat mode moves back like list cycle: from index 0 of 3
					// it goes to 2.
					prevPlayingSong--;
					if (prevPlayingSong < 0)
					{
						prevPlayingSong = MRMApplication.app.playingSongsArray.size()-1;
					}
				}
				// 单曲播放,只有点击上一首的按钮才切歌
				if(playModel == MRMProtocal.PlayMode.PLAY_ONLY_ONE)
				{
					if (isPressBtn)
					{
						prevPlayingSong--;
						if (prevPlayingSong<0)
						{
							prevPlayingSong=MRMApplication.app.playingSongsArray.size()-1;
						}
					}
					else
					{
						// Without a button press, single-play mode ends playback instead of moving
						// back.
						prevPlayingSong=-1;
					}
				}
			}
			else
			{
				prevPlayingSong=-1;
			}
			// Written even when the result is -1. playPrevSong and playNextSong then fail their
			// range check until playingSong holds a valid index again.
			MRMApplication.app.playingSong=prevPlayingSong;
		}
		else
		{
			prevPlayingSong = curPlayingSongNum;
		}
		return prevPlayingSong;
	}
	/**
	 * 计算下一首播放的歌曲
	 * @param curPlayingSongNum
	 * @param playModel
	 * @return
	 */
	public int getNextPlayingSongIndex(int curPlayingSongNum,byte playModel,boolean isPressBtn)
	{
		// 获取到播放那个一首歌曲 -- 首先知道当前播放的歌曲，根据当前播放歌曲进行计算
		int nextPlayingSong=-1;
		// Mirrors getPrevPlayingSongIndex in the forward direction, with the same -1 result, the
		// same write to playingSong and the same out-of-range pass-through.
		if (curPlayingSongNum >= 0
				&& curPlayingSongNum <= MRMApplication.app.playingSongsArray.size()-1)
		{
			if (MRMApplication.app.playingSongsArray != null
					&& !MRMApplication.app.playingSongsArray.isEmpty())
			{
				nextPlayingSong = curPlayingSongNum;
				// 5种播放模式
				// 1.单曲播放
				// 2.单曲循环
				// 3.列表播放
				// 4.列表循环
				// 5.随机播放
				if (playModel == MRMProtocal.PlayMode.PLAY_ORDER_NOCYCLE
						|| playModel == MRMProtocal.PlayMode.PLAY_LIST_CYCLE)
				{
					// Example with 3 songs at index 2: index 3 is past the end. List cycle or a
					// press wraps it to 0; automatic advance in PLAY_ORDER_NOCYCLE returns -1.
					nextPlayingSong++;
					if (nextPlayingSong > MRMApplication.app.playingSongsArray
							.size() - 1)
					{
						nextPlayingSong = -1;
						if (playModel == MRMProtocal.PlayMode.PLAY_LIST_CYCLE
								|| isPressBtn) 
						{
							nextPlayingSong = 0;
						}
						else 
						{
							// 已经到头啊，有木有
							nextPlayingSong = -1;
						}
					}
				}
				// 随机播放
				if (playModel == MRMProtocal.PlayMode.PLAY_RANDOM)
				{
					Random random = new Random();
					// Random next can repeat the current song, exactly as for previous.
					nextPlayingSong = random
							.nextInt(Math.abs(MRMApplication.app.playingSongsArray.size()));
				}
				// 单曲循环播放,点击的是下一首的按钮
				if (playModel == MRMProtocal.PlayMode.PLAY_ONE_CYCLE && isPressBtn)
				{
					// A press in single-repeat mode skips forward and wraps: from index 2 of 3 it
					// goes to 0.
					nextPlayingSong++;
					if (nextPlayingSong > MRMApplication.app.playingSongsArray.size() - 1)
					{
						nextPlayingSong = 0;
					}
				}
				//单曲播放
				if(playModel == MRMProtocal.PlayMode.PLAY_ONLY_ONE)
				{
					if (isPressBtn)
					{
						nextPlayingSong++;
						if (nextPlayingSong > MRMApplication.app.playingSongsArray.size()-1)
						{
							nextPlayingSong=0;
						}
					}
					else
					{
						// A finished track in single-play mode is not followed by another one.
						nextPlayingSong=-1;
					}
				}
			}
			else
			{
				nextPlayingSong=-1;
			}
			 // The new index is stored before the caller sends the song, so later state reports
			 // read the right list entry.
			 MRMApplication.app.playingSong=nextPlayingSong;
			 MRMPrintLog.i("LanraNex","播放下一曲歌曲"+ MRMApplication.app.playingSong);
		}
		else
		{
			nextPlayingSong=curPlayingSongNum;
		}
		 return nextPlayingSong;
	}
	
	/**
	 * Synchronized so that transport reports arriving from separate Cling callbacks update the
	 * cached state one at a time.
	 */
	public synchronized void handlePlayerStateChanged(byte state)
	{
		if (MRMApplication.app.curPlayerDevice != null)
		{
			// PLAYING and PAUSED refresh the UI only when they differ from the cached state, so
			// repeated reports of the same state are absorbed.
			if (state == MRMPlayerDevice.TransState.TS_PLAYING
					|| state == MRMPlayerDevice.TransState.TS_PAUSED)
			{
				if (MRMApplication.app.curPlayerDevice.transportState != state)
				{
					MRMApplication.app.curPlayerDevice.transportState = state;
					Log.i("222", "MRMApplication.app.curPlayerDevice.transportState="+(int) MRMApplication.app.curPlayerDevice.transportState);
					// 回调进行UI的更新
					handleTransportStateChanged(state);
				}	
				else
				{
					Log.i("222", "handlePlayerStateChanged:"+"MRMApplication.app.curPlayerDevice.transportState = transState,state="+state);
				}
			}
			else if (state == MRMPlayerDevice.TransState.TS_STOPPED)
			{
				// 1.歌曲播放完毕
				// 2.自己点击暂停
				// 2个操作，需要获取到。
				// 歌曲播放完毕才去刷新，自己点击的暂停这就不用了刷新了
				byte olderState = MRMApplication.app.curPlayerDevice.transportState;
				// Stored before any auto-advance, so readyPlayingSong, reached through
				// playNextSong, sees TS_STOPPED and sends the new URI directly without another
				// Stop.
				MRMApplication.app.curPlayerDevice.transportState = state;

				// During a song switch, the renderer passes through STOPPED, and that must not
				// count as a finished track.
				if (MRMApplication.app.mCurrentOperating == MRMConstant.OPER_PLAY_NEW_SONG) // 如果刚切换歌曲，不往下走
				{
					Log.i("222", "MRMApplication.app.mCurrentOperating == MRMConstant.OPER_PLAY_NEW_SONG");
				} 
				else if (olderState != MRMPlayerDevice.TransState.TS_PLAYING && olderState != MRMPlayerDevice.TransState.TS_OTHER) 
				{
					// Reached when the previous state was neither PLAYING nor TS_OTHER, such as a
					// stop after a pause; no auto-advance happens.
					Log.i("222", "handlePlayerStateChanged:olderState="+(int) olderState);
				}
				else
				{
					// 判断是否需要播放下一首
					boolean toPlayNextSong = false;
					// The stop counts as the track ending if the last polled position is 0 or more
					// than half the duration. Example: position 200 of trackDuration 240 gives
					// 0.83, so the next song plays; 100 of 240 gives 0.42, and playback stays
					// stopped. With a nonzero position and a duration of 0, it never advances.
					if (MRMApplication.app.curPlayerDevice.position == 0) 
					{
						Log.i("222", "fsfgds12121212we");
						toPlayNextSong = true;
					} 
					else if (MRMApplication.app.curPlayerDevice.trackDuration > 0)
					{
						Log.i("222", "fd2f1dsaffdsaf3");
						if ((MRMApplication.app.curPlayerDevice.position * 1.0 / MRMApplication.app.curPlayerDevice.trackDuration) > 0.5)
						{ // 歌曲过半，播放完毕
							toPlayNextSong = true;
							Log.i("222", "fsfgds12121212fdagd");
						}
					}

					// 如果是手动停止，即使播放完毕，也不准播放下一首歌
					 if(MRMApplication.app.manual_stop_dlna) 
					 { 
						// The manual-stop flag is consumed here, so it suppresses auto-advance for
						// one stop only.
						MRMApplication.app.manual_stop_dlna = false;
						toPlayNextSong = false; 
					 }
					if (toPlayNextSong)
					{
						Log.i("222", "dsafsafsdgfds");
						// false marks the advance as automatic; in no-repeat or single-play mode
						// this can yield -1 and play nothing.
						playNextSong(false);
					}
				}

				// The UI is refreshed only on a real transition into STOPPED, not on repeated
				// STOPPED reports.
				if (olderState != MRMPlayerDevice.TransState.TS_STOPPED)
				{
					handleTransportStateChanged(state);
				}
			}
		}
	}
	
	/**
	 * 由于回调进行UI的更新 更新UI
	 * @param playState
	 */
	public void handleTransportStateChanged(byte playState)
	{
		// Refreshes the player bar according to the operation in flight and resets
		// mCurrentOperating to OPER_NONE, which lets the position timer poll again. During a song
		// switch, only a PLAYING report completes it; other states leave OPER_PLAY_NEW_SONG set.
		if (MRMApplication.app.mCurrentOperating == MRMConstant.OPER_PLAY_NEW_SONG)
		{
			// 切歌的时候，只需要更新播放状态即可
			if (playState == MRMPlayerDevice.TransState.TS_PLAYING)
			{
				//判断当前歌曲序号是否在播放列表范围内且列表不为空
				if(MRMApplication.app.playingSong >= 0
						&& MRMApplication.app.playingSong <= MRMApplication.app.playingSongsArray.size()-1
						&&MRMApplication.app.playingSongsArray != null
						&& !MRMApplication.app.playingSongsArray.isEmpty())
				{
					MRMMusicItem song =MRMApplication.app.playingSongsArray.get(MRMApplication.app.playingSong);
					MRMPlayerDevice curPlayer=(MRMPlayerDevice) MRMApplication.app.getCurrentDeviceObject(false);
					if (curPlayer==null)
					{
						// Returns without clearing the operation flag when no current device
						// object is found.
						return;
					}
					// The list item's duration seeds trackDuration until the timer reads the
					// renderer's own value, which replaces it only when positive.
					curPlayer.trackDuration = song.duration;
					setPlayerBarControls(song);
				}
				else
				{
					setPlayerBarControls(null);
				}
				
				MRMApplication.app.mCurrentOperating=MRMConstant.OPER_NONE;
			} 
		}
		else if(MRMApplication.app.mCurrentOperating==MRMConstant.OPER_PLAY_PAUSE)
		{
			// After a toggle, the bar shows the current list entry, or the empty state if the
			// index is out of range.
			if(MRMApplication.app.playingSong >= 0
					&& MRMApplication.app.playingSong <= MRMApplication.app.playingSongsArray.size()-1
					&&MRMApplication.app.playingSongsArray != null
					&& !MRMApplication.app.playingSongsArray.isEmpty())
			{
				MRMMusicItem song =MRMApplication.app.playingSongsArray.get(MRMApplication.app.playingSong);
				setPlayerBarControls(song);
			}
			else
			{
				setPlayerBarControls(null);
			}
			MRMApplication.app.mCurrentOperating=MRMConstant.OPER_NONE;
		}
		else
		{
			// Any other report, such as a track ending outside a switch, refreshes the bar the
			// same way.
			if(MRMApplication.app.playingSong >= 0
					&& MRMApplication.app.playingSong <= MRMApplication.app.playingSongsArray.size()-1
					&&MRMApplication.app.playingSongsArray != null
					&& !MRMApplication.app.playingSongsArray.isEmpty())
			{
				MRMMusicItem song =MRMApplication.app.playingSongsArray.get(MRMApplication.app.playingSong);
				setPlayerBarControls(song);
			}
			else
			{
				setPlayerBarControls(null);
			}
			MRMApplication.app.mCurrentOperating=MRMConstant.OPER_NONE;
		}	
	}
	/**
	 * 播放新歌曲时候，调用更新播放条
	 * @param song
	 */
	public  void setPlayerBarControls(MRMMusicItem song) 
	{
		// Uses the same gate as the program-name refresh in startPlayingNewSong. When the gate
		// fails, the shared request fields are left untouched and no message is sent.
		if(MRMApplication.playControlActivity!=null&&((MRMApplication.RequestVarSet.setSrcChecked>MRMProtocal.ProgramSource.PROGRAM_DLNA&&MRMApplication.RequestVarSet.setSrcChecked<MRMProtocal.ProgramSource.PROGRAM_INT_RAD)||MRMApplication.app.curDeviceModel==MRMProtocal.DeciveModel.DEVICE_DM838))
		{
			if (song != null && MRMApplication.app.curPlayerDevice != null)
			{
				Log.i("222", "12131");
				// Any state other than TS_PLAYING is shown as paused.
				MRMApplication.RequestVarSet.setPlayState=MRMApplication.app.curPlayerDevice.transportState == MRMPlayerDevice.TransState.TS_PLAYING ? MRMProtocal.PlayStatus.STATUS_PALY:MRMProtocal.PlayStatus.STATUS_PAUSE;
				MRMApplication.app.programName=song.title;
				MRMApplication.RequestVarSet.setMuteState=MRMApplication.app.curPlayerDevice.isMute == true ? MRMProtocal.MuteStatus.isMute:MRMProtocal.MuteStatus.notMute;
			}
			else
			{
				// A null song or device resets the bar to paused and unmuted, with an empty
				// program name.
				MRMApplication.RequestVarSet.setPlayState=MRMProtocal.PlayStatus.STATUS_PAUSE;
				MRMApplication.app.programName="";
				MRMApplication.RequestVarSet.setMuteState=MRMProtocal.MuteStatus.notMute;
			}
			
			// The refresh goes to the DLNA control activity's handler if that activity exists,
			// otherwise to the play-control activity's handler.
			Message msg= Message.obtain();
			msg.what=MRMDLNAControlActivity.DLNA_STATE_CHANGE_REFR;
			if(MRMApplication.DlnaControlActivity!=null)
			{
				MRMApplication.DlnaControlActivity.myHandler2.sendMessage(msg);
			}
			else
			{
				MRMApplication.playControlActivity.myHandler2.sendMessage(msg);
			}
		}
	}
	
	/******************************************************* <启动关闭歌曲位置定时器>  *************************************************************/
	public void startPositionTimer() 
	{
		// Does nothing if a timer already runs. After cancelPositionTimer, a fresh Timer and task
		// are created, because a cancelled java.util.Timer or TimerTask cannot be scheduled again.
		if (mPositionTimer == null) 
		{
			Log.i("LanraNex", "---startPositionTimer");
			mPositionTimer = new Timer();
			if(mPositionTimerTask == null)
			{
				mPositionTimerTask = new TimerTask()
				{
					@Override
					public void run()
					{
						if(mPositionTimer == null)
						{
							Log.i("LanraNex", "---mPositionTimer == null");
						}
						else
						{
							// Skips any second in which an operation is in flight, so positions
							// from a song being replaced are not recorded.
							if(MRMApplication.app.mCurrentOperating==MRMConstant.OPER_NONE)
							{
								MRMPlayerDevice curPlayer=(MRMPlayerDevice) MRMApplication.app.getCurrentDeviceObject(false);
								if (curPlayer != null)
								{
									org.fourthline.cling.model.meta.Service<?, ?> avService=curPlayer.device.findService(new UDAServiceId("AVTransport"));
									MRMApplication.app.mUpnpService.getControlPoint().execute(new GetPositionInfo(avService) {
										@Override
										public void received(ActionInvocation invocation,
												PositionInfo positionInfo) 
										{
											// 保存歌曲位置，用于判断歌曲是否播放完毕
											curPlayer.position = (int) positionInfo.getTrackElapsedSeconds();
											// Elapsed seconds are stored every time. Duration is
											// stored only when the renderer reports a positive
											// value; otherwise the list item's duration stays.
											if (positionInfo.getTrackDurationSeconds() > 0)
											{
												curPlayer.trackDuration = (int) positionInfo.getTrackDurationSeconds();
											}
										}
										@Override
										public void failure(
												ActionInvocation invocation,
												UpnpResponse operation,
												String defaultMsg)
										{
											Log.i("LanraNex", "GetPositionInfo failure !");
										}
									});
								}
							}
						}
					}
				};
			}			
			// Runs first at once, then every 1000 ms on the timer's own background thread.
			mPositionTimer.schedule(mPositionTimerTask, 0, 1000);
		}
	}
	/**
	 * 取消歌曲位置定时器
	 */
	public void cancelPositionTimer() 
	{
		// Cancels both the timer and its task and nulls them, so startPositionTimer builds new
		// ones.
		if (mPositionTimer != null)
		{
			Log.i("LanraNex", "---canelPositionTimer");
			mPositionTimer.cancel();
			mPositionTimer = null;
		}
		if (mPositionTimerTask != null)
		{
			Log.i("LanraNex", "---canelTimerTask");
			mPositionTimerTask.cancel();
			mPositionTimerTask = null;
		}
	}
	/**
	 * 判断是否要播放下一首
	 * 
	 */
	public  void wantToPlayNextSong(final boolean isOverTime,final int count) 
	{
		// Asks the renderer for its transport state and caches it. With isOverTime set, a playing
		// renderer only refreshes the UI, while any other state clears the operation flag and
		// advances. Without isOverTime, any non-playing state advances.
		Log.i("LanraNex", "--------wantToPlayNextSong");
		final MRMPlayerDevice curPlayer=(MRMPlayerDevice) MRMApplication.app.getCurrentDeviceObject(false);
		if (curPlayer != null)
		{	
			final org.fourthline.cling.model.meta.Service<?, ?> avService =curPlayer.device.findService(new UDAServiceId("AVTransport"));
			MRMApplication.app.mUpnpService.getControlPoint().execute(new GetTransportInfo(avService)
			{
					@Override
					public void received(ActionInvocation invocation,TransportInfo transportInfo)
					{
						Log.i("LanraNex", "GetTransportInfo success : "+ transportInfo.getCurrentTransportState());
						// The cached state is overwritten directly rather than through
						// handlePlayerStateChanged, so neither its UI refresh nor its auto-advance
						// rules run here.
						curPlayer.transportState = MRMCommomMethod.getTransportStateByState(transportInfo.getCurrentTransportState());
						if(isOverTime)
						{
							if (curPlayer.transportState == MRMPlayerDevice.TransState.TS_PLAYING)
							{
								handleTransportStateChanged(MRMPlayerDevice.TransState.TS_PLAYING);
							}
							else
							{
								// 播放下一首
								MRMApplication.app.mCurrentOperating =MRMConstant.OPER_NONE;
								playNextSong(false);
							}
						}
						else
						{
							Log.i("222", "afdsfnmnmnmbjh");
							if(curPlayer.transportState != MRMPlayerDevice.TransState.TS_PLAYING)
							{
								playNextSong(false);
							}
						}
					}
					@Override
					public void failure(ActionInvocation invocation,UpnpResponse response, String defaultMsg)
					{
						Log.i("LanraNex", "GetTransportInfo failure : "+ defaultMsg);
						// Retries continue while count is below 10, so a call that starts at 1
						// makes at most ten queries.
						if (count<10)
						{
							Log.i("LanraNex", "--------wantToPlayNextSong 2 ");
							wantToPlayNextSong(isOverTime,count+1);
						}
					}
			});
		}
	}
	/**
	 * Reads the transport state once and hands it to handlePlayerStateChanged; this runs after
	 * every successful Play or Pause. Exceptions thrown while submitting the action are caught and
	 * printed, and a failed callback is only logged.
	 */
	public void GetCurrentTransport() 
	{
		MRMPlayerDevice curPlayer=(MRMPlayerDevice) MRMApplication.app.getCurrentDeviceObject(false);
		if (curPlayer != null)
		{
			final org.fourthline.cling.model.meta.Service<?, ?> avService =curPlayer.device.findService(new UDAServiceId("AVTransport"));
			try
			{
				MRMApplication.app.mUpnpService.getControlPoint().execute(new GetTransportInfo(avService)
				{
					@Override
					public void received(ActionInvocation invocation,TransportInfo transportInfo)
					{
						Log.i("LanraNex", "GetTransportInfo success : "+ MRMCommomMethod.getTransportStateByState(transportInfo.getCurrentTransportState()));
						handlePlayerStateChanged(MRMCommomMethod.getTransportStateByState(transportInfo.getCurrentTransportState()));
					}
					@Override
					public void failure(ActionInvocation invocation,UpnpResponse response, String defaultMsg)
					{
						Log.i("LanraNex", "GetTransportInfo failure : "+ defaultMsg);
					}
				});
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}
	}
}
