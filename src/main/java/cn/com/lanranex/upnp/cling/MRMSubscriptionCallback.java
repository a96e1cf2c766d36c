/*
 * Receives Cling GENA subscription callbacks for one service of a renderer, either AVTransport or
 * RenderingControl as chosen in the constructor. When the subscription is established it refreshes
 * the application's current player, derives the play or pause state and the program name from the
 * cached transport state, and may ask the control activity's handler to refresh. Events are
 * processed only when they come from the current player's device: the LastChange XML is parsed
 * with the parser for this kind, transport state goes to the play service, and mute or volume
 * changes update the cached player and post a handler message. Ended and failed subscriptions ask
 * the application to recreate one of the same kind, except after device removal or a manual end.
 */
package cn.com.lanranex.upnp.cling;

import android.os.Message;
import android.util.Log;

import cn.com.lanranex.activity.MRMTabControlActivity;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.global.MRMCommomMethod;
import cn.com.lanranex.protocal.MRMProtocal;
import cn.com.lanranex.upnp.util.MRMPlayerDevice;

import java.util.Map;

import org.fourthline.cling.controlpoint.SubscriptionCallback;
import org.fourthline.cling.model.gena.CancelReason;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.state.StateVariableValue;
import org.fourthline.cling.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.fourthline.cling.support.avtransport.lastchange.AVTransportVariable;
import org.fourthline.cling.support.lastchange.LastChange;
import org.fourthline.cling.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;
import org.fourthline.cling.support.renderingcontrol.lastchange.RenderingControlVariable;

public class MRMSubscriptionCallback extends SubscriptionCallback {

	/**
	 * Chooses the log labels and the LastChange parser used in eventReceived, and is passed to
	 * recreateSubscription so the replacement is of the same kind.
	 */
	private boolean isAVTransport = true;
	/**
	 * Read inside ended, so it must be set to true before the subscription is cancelled on
	 * purpose, or ended will resubscribe.
	 */
	private boolean isManualEnded = false;
	
	public MRMSubscriptionCallback(Service<?, ?> service,boolean isAVTransport) {
		super(service);
		this.isAVTransport = isAVTransport;
	}
	
	public void setManualEnded(boolean isManualEnded){
		this.isManualEnded = isManualEnded;
	}
	
	@Override
	protected void established(GENASubscription sub) {
		if (isAVTransport) {
			Log.i("LanraNex", "AVTransport Established: " + sub.getSubscriptionId());
		} else {
			Log.i("LanraNex", "RenderingControl Established: " + sub.getSubscriptionId());
		}
		
		// Replaces the application's cached current player with a fresh lookup; the checks below
		// and the mute forwarding in eventReceived read this field.
		MRMApplication.app.curPlayerDevice = (MRMPlayerDevice) MRMApplication.app.getCurrentDeviceObject(false);
		if(MRMApplication.app.curPlayerDevice != null){
			// Only TS_PLAYING maps to play; stopped, paused, other and any unset byte all map to
			// pause.
			if(MRMApplication.app.curPlayerDevice.transportState == MRMPlayerDevice.TransState.TS_PLAYING){
				MRMApplication.RequestVarSet.setPlayState = MRMProtocal.PlayStatus.STATUS_PALY;
				// A playingSong of -1 means no song; the index must also be below the list size
				// before get is called.
				if(MRMApplication.app.playingSong != -1 && !MRMApplication.app.playingSongsArray.isEmpty() && MRMApplication.app.playingSong < MRMApplication.app.playingSongsArray.size()){
					MRMApplication.app.programName = MRMApplication.app.playingSongsArray.get(MRMApplication.app.playingSong).title;
				}
			}else{
				MRMApplication.RequestVarSet.setPlayState = MRMProtocal.PlayStatus.STATUS_PAUSE;
			}
		}
		// The mute state of a current player is forwarded only while setSrcChecked lies strictly
		// between 0xB0 and 0xC0, that is from 0xB1 to 0xBF.
		if(MRMApplication.playControlActivity != null && MRMApplication.app.curPlayerDevice != null && MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_DLNA && MRMApplication.RequestVarSet.setSrcChecked < MRMProtocal.ProgramSource.PROGRAM_INT_RAD){				
			MRMApplication.RequestVarSet.setMuteState = MRMApplication.app.curPlayerDevice.isMute?MRMProtocal.MuteStatus.isMute:MRMProtocal.MuteStatus.notMute;
			// The handler gets only the message code; the new mute state travels in the shared
			// setMuteState field set just above.
			Message msg = Message.obtain();
			msg.what = MRMTabControlActivity.DLNA_STATE_CHANGE_REFR;
			MRMApplication.playControlActivity.myHandler2.sendMessage(msg);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void eventReceived(GENASubscription sub) {
		MRMPlayerDevice curPlayer = (MRMPlayerDevice) MRMApplication.app.getCurrentDeviceObject(false);
		// A subscription whose device is not the current player's cannot change the cached player
		// state; such events are only logged.
		if(curPlayer != null && sub.getService().getDevice().equals(curPlayer.device)){
			Log.i("LanraNex", "Event: " + sub.getCurrentSequence().getValue());
			
			Map<String, StateVariableValue> values = sub.getCurrentValues();
			// Both services carry their changes inside the LastChange state variable as XML;
			// without it nothing is updated.
			StateVariableValue status = values.get("LastChange");
			
			if(status != null){
				if(isAVTransport){
					LastChange lastChange;
					try {
						// A parse failure drops the whole event, leaving the cached state as it
						// was.
						lastChange = new LastChange(new AVTransportLastChangeParser(), status.toString());
					} catch (Exception ex) {
						Log.i("LanraNex", "Error parsing LastChange event content: " + ex);
						return;
					}
					
					// Only instance ID 0 is read; values evented for any other instance are
					// ignored.
					AVTransportVariable.TransportState state = lastChange.getEventedValue(0, AVTransportVariable.TransportState.class);
					if(state != null){
						Log.i("LanraNex", "State is: " + state.getValue());
						// The UPnP state string is turned into a byte code by
						// getTransportStateByState before it reaches the play service.
						byte transState = MRMCommomMethod.getTransportStateByState(state.getValue());
						if(MRMApplication.playService != null){
							MRMApplication.playService.handlePlayerStateChanged(transState);
						}
					}else{
						Log.i("LanraNex", "State is null ! ");
					}
				}else{
					LastChange lastChange;
					try {
						lastChange = new LastChange(new RenderingControlLastChangeParser(), status.toString());
					} catch (Exception ex) {
						Log.i("LanraNex", "Error parsing LastChange event content: " + ex);
						return;
					}
					
					// Mute and volume are read independently, so one event may update either, both
					// or neither.
					RenderingControlVariable.Mute mute = lastChange.getEventedValue(0, RenderingControlVariable.Mute.class);
					RenderingControlVariable.Volume volume = lastChange.getEventedValue(0, RenderingControlVariable.Volume.class);	
					if(mute != null){
						// Any exception while reading the mute value is printed, and the volume
						// part below still runs.
						try {
							boolean isMute = mute.getValue().getMute();
							Log.i("LanraNex", "mute : " + isMute);
							// Comparing with the cached value means a repeated event with the same
							// mute state sends no message.
							if(curPlayer.isMute != isMute){
								curPlayer.isMute = isMute;
								if(MRMApplication.playControlActivity != null && MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_DLNA && MRMApplication.RequestVarSet.setSrcChecked < MRMProtocal.ProgramSource.PROGRAM_INT_RAD){
									MRMApplication.RequestVarSet.setMuteState = MRMApplication.app.curPlayerDevice.isMute?MRMProtocal.MuteStatus.isMute:MRMProtocal.MuteStatus.notMute;
									Message msg = Message.obtain();
									msg.what = MRMTabControlActivity.DLNA_MUTE_CHANGE;
									MRMApplication.playControlActivity.myHandler2.sendMessage(msg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						Log.i("LanraNex", "RenderingControl : " + status.toString());
					}
					
					if(volume != null){
						try {
							int vol = volume.getValue().getVolume();
							Log.i("LanraNex", "volume : " + vol);
							if(curPlayer.volume != vol){
								curPlayer.volume = vol;
								if(MRMApplication.playControlActivity != null && MRMApplication.RequestVarSet.setSrcChecked > MRMProtocal.ProgramSource.PROGRAM_DLNA && MRMApplication.RequestVarSet.setSrcChecked < MRMProtocal.ProgramSource.PROGRAM_INT_RAD){										
									Message msg = Message.obtain();
									msg.what = MRMTabControlActivity.DLNA_VOLUME_CHANGE;
									// Unlike mute, the new volume travels in arg1 of the message
									// rather than in a shared field.
									msg.arg1 = vol;
									MRMApplication.playControlActivity.myHandler2.sendMessage(msg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}	
					}
					
				}
			}else{
				Log.i("LanraNex", "Status is null : " + values.toString());
			}
		}else{
			Log.i("LanraNex", "SubscriptionCallback --- is not current player!");
			if(curPlayer == null){
				Log.i("LanraNex", "SubscriptionCallback --- 2");
			}else if(!sub.getService().getDevice().equals(curPlayer.device)){
				Log.i("LanraNex", "SubscriptionCallback --- 3");
			}
		}
	}

	@Override
	protected void eventsMissed(GENASubscription sub, int numberOfMissedEvents) {
		Log.i("LanraNex", "Missed events: " + numberOfMissedEvents + " - " + sub);
	}

	@Override
	protected void ended(GENASubscription sub, CancelReason reason, UpnpResponse response) {
		if (isAVTransport) {
			Log.i("LanraNex", "AVTransport SubscriptionCallback ended : " + reason);
		} else {
			Log.i("LanraNex", "RenderingControl SubscriptionCallback ended : " + reason);
		}
		
		// A removed device is not resubscribed, nor is a subscription ended on purpose through
		// setManualEnded.
		if(reason == CancelReason.DEVICE_WAS_REMOVED || isManualEnded){
			return;
		}
		
		MRMApplication.app.recreateSubscription(isAVTransport);
	}

	@Override
	protected void failed(GENASubscription sub, UpnpResponse response, Exception ex, String defaultMessage) {
		if (isAVTransport) {
			Log.i("LanraNex", "Subscription failed AVTransport : " + createDefaultFailureMessage(response, ex));
		} else {
			Log.i("LanraNex", "Subscription failed RenderingControl : " + createDefaultFailureMessage(response, ex));
		}
		
		// Unlike ended, a failure resubscribes whatever the response and regardless of the
		// manual-end flag.
		MRMApplication.app.recreateSubscription(isAVTransport);
	}
}
