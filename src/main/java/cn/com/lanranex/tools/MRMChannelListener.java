/*
 * Runs a background poller that searches for devices and keeps the shared MRMApplication.app state
 * (device list, channels, sources, song containers) up to date, pausing one second between passes.
 * startWork saves the context, registers a USB and an SD-card receiver and starts the worker
 * thread. stopWork needs that saved context to unregister them, so it must follow startWork. DM838
 * devices are tracked per channel, each with its own timeout counter and container query. Other
 * models use one global timeout counter and one container query. When a device is picked or
 * changed, or a USB or SD event arrives, a QueryForMusic thread re-requests the song containers
 * until a reply fills them.
 */
package cn.com.lanranex.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.com.lanranex.R;
import cn.com.lanranex.activity.MRMSettingsDeviceActivity;
import cn.com.lanranex.activity.MRMTabChannelActivity;
import cn.com.lanranex.activity.MRMTabControlActivity;
import cn.com.lanranex.adapter.MRMDialogMp3PlayListAdapter;
import cn.com.lanranex.entity.MRMChannelEntity;
import cn.com.lanranex.entity.MRMDeviceEntity;
import cn.com.lanranex.global.MRMApplication;
import cn.com.lanranex.global.MRMConstant;
import cn.com.lanranex.protocal.MRMProtocal;
import cn.com.lanranex.protocal.MRMRequestPackage;

/****************************
 * 设备信息监听工具类
 *
 */

public class MRMChannelListener implements Runnable {
    /**
     * Starts true so the first startWork call passes its guard. It is volatile because callers
     * write it while the worker thread reads it in its loop.
     */
    private volatile boolean cExitWork = true; // 退出工作者线程
    /**
     * Volatile for the same reason as cExitWork. While true, the worker loop keeps spinning but
     * skips the whole polling body.
     */
    private volatile boolean cPauseWork = true; // 暂停工作者线程
    private USBReceiver usbReceiver = null; // USB广播
    private Context context = null; // 上下文参数
    private SDReceiver sdReceiver = null; //SD卡广播
    /**
     * -1 means no search has been sent yet. After that it counts passes so a search goes out only
     * every second pass.
     */
    private int search_device_count = -1;

    /**
     * 开始监听
     */
    public void startWork(boolean bInU, Context cContext) {
        // Acts only when the worker is stopped, so a second call while running neither registers
        // the receivers twice nor starts a second thread.
        if (cExitWork) {
            context = cContext;
            // bInU true starts polling at once. False starts the thread paused until resumeWork is
            // called.
            cPauseWork = !bInU;// 暂停工作者线程
            cExitWork = false; // 启动工作者线程
            usbReceiver = new USBReceiver(); // 接收USB的广播
            sdReceiver = new SDReceiver();  //接收sd卡的广播
            // Both actions are custom strings and must match exactly the actions of the broadcasts
            // that carry USB and SD events.
            IntentFilter intentFilter = new IntentFilter("cn.com.USB_IN_OUT");
            IntentFilter intentFilter2 = new IntentFilter("cn.com.SD_CHANGED");  // sd change
            cContext.registerReceiver(usbReceiver, intentFilter);
            cContext.registerReceiver(sdReceiver, intentFilter2); // SD 卡事件
            // The flags are set before the thread starts, so its first loop check already sees
            // cExitWork false.
            new Thread(this).start();// 启动工作者线程
        }
    }

    /**
     * 暂停
     */
    public void pauseWork() {
        // Does not end the thread; run keeps looping but does no work until resumeWork clears the
        // flag.
        cPauseWork = true;
    }

    /**
     * 重新开启
     */
    public void resumeWork() {
        cPauseWork = false;
    }

    /**
     * 停止线程执行
     */
    public void stopWork() {
        // Only runs when the worker is active, so repeated calls don't unregister the receivers
        // twice. Setting cExitWork makes the loop end at its next check. The receivers were
        // registered on the context saved by startWork.
        if (!cExitWork) {
            cPauseWork = true;
            cExitWork = true;
            context.unregisterReceiver(usbReceiver); // 销毁USB的广播
            context.unregisterReceiver(sdReceiver); // 销毁SD卡的广播
            MRMApplication.app.handleOfflineData();// 处理设备离线
        }
    }

    /**
     * 实现接口的线程函数
     */
    public void run() {
        // Each pass does its work and then sleeps one second, so the polling rate is about one
        // pass per second while not paused.
        while (!cExitWork) {
            if (!cPauseWork) {

                // Example: the first pass takes -1 to 0 and searches. The next pass takes 0 to 1
                // with no search. The one after takes 1 to 2, resets to 0 and searches again.
                // After the first pass a search goes out every second pass.
                if (search_device_count == -1) {
                    search_device_count++;
                    MRMRequestPackage.searchDevice();
                } else {
                    if (++search_device_count >= 2) {
                        search_device_count = 0;
                        MRMRequestPackage.searchDevice(); // 1.发送设备查询广播
                    }
                }

                // All device and channel work below happens only after a search has put at least
                // one device in deviceList.
                if (!MRMApplication.app.deviceList.isEmpty()) { // 是否有设备存在
                    // -1 means no device has been chosen yet, so the first found device is picked
                    // automatically, and that happens only once.
                    if (MRMApplication.app.deviceCheckedIndex == -1) {// 是否有默认设备
                        MRMApplication.app.deviceCheckedIndex = 0;// 设备下标
                        MRMDeviceEntity deviceModel = MRMApplication.app.deviceList
                                .get(MRMApplication.app.deviceCheckedIndex);
                        MRMApplication.app.curDeviceModel = deviceModel
                                .getDeviceModel();// 获取当前设备的模式
                        // The reset runs before the saved room selection is added back, so the
                        // restore is the last step applied to selectedChannels.
                        MRMApplication.app.resetDeviceData();// 重置
                        // 恢复该设备保存的房间选择
                        if (MRMApplication.app.localChannels.get(deviceModel.getMac()) != null) {
                            MRMApplication.app.selectedChannels.addAll(MRMApplication.app.localChannels.get(deviceModel.getMac()));
                        }

                        // 2.启动容器线程
                        if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838) {
                            //非轻巧型的设备
                            QueryForMusic queryForMusicThread = new QueryForMusic();
                            queryForMusicThread.start();
                        }

                        // 3.如果处于设备配置页面,更新界面
                        if (MRMApplication.app.SettingDeviceActivity != null) {
                            Message msg = Message.obtain();
                            msg.arg1 = MRMSettingsDeviceActivity.UPDATEDEVICELIST;
                            MRMSettingsDeviceActivity.handler
                                    .sendMessage(msg);
                        }
                    }
                    /** 4.判断设备是否有更换 */
                    if (MRMApplication.app.deviceHasChanged) {
                        // The flag is cleared before acting on it, so each device change triggers
                        // one refresh and one container query.
                        MRMApplication.app.deviceHasChanged = false;
                        // 4.1如果处于主页,更新界面
                        if (MRMApplication.tabActivity != null
                                && MRMApplication.channelListActivity != null) {
                            Message msg = Message.obtain();
                            msg.arg1 = MRMTabChannelActivity.UPDATECHANNELLIST;
                            MRMTabChannelActivity.handler
                                    .sendMessage(msg);
                        }
                        // 4.2启动容器线程获取musicList
                        MRMPrintLog.i("LanraNex", "启动线程查询歌曲目录");
                        if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838) {
                            //非轻巧型的设备
                            QueryForMusic queryForMusicThread = new QueryForMusic();
                            queryForMusicThread.start();
                        }
                    }

                    // 查询所有分区/radio状态
                    //特殊对待minidevice类型设备
                    if (MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838) {
                        synchronized (MRMApplication.app.channelList) {
                            for (MRMChannelEntity channelEntity : MRMApplication.app.channelList) {

                                if (channelEntity.getOverTimeCount() > 2) {
                                    MRMPrintLog.i("LanraNex", channelEntity.getDeviceIp() + ",超时次数:---------->" + channelEntity.getOverTimeCount());
                                }
                                if (channelEntity.getOverTimeCount() > MRMConstant.MAX_TIMEOUT) {

                                    // When the last channel has been removed, the whole device is
                                    // treated as offline as well.
                                    MRMApplication.app.handleOfflineData_MiniDevice(channelEntity);// 清理设备信息(超时了)
                                    MRMPrintLog.i("LanraNex", "Device OverTime.............");
                                    if (MRMApplication.app.channelList.isEmpty())
                                        MRMApplication.app.handleOfflineData();// 处理设备离线
                                    if (MRMApplication.app.SettingDeviceActivity != null) {
                                        Message msg = Message.obtain();
                                        msg.arg1 = MRMSettingsDeviceActivity.UPDATEDEVICELIST;
                                        MRMSettingsDeviceActivity.handler
                                                .sendMessage(msg);
                                    }
                                    // The loop ends after the first timed-out channel, so at most
                                    // one channel is dropped per pass; others are caught on later
                                    // passes.
                                    break;
                                }
                            }  //end for
                        }
                    } else {
                        //smartdevice分区查询.更新全局
                        if (MRMApplication.app.qChaOnTimeOutCount > 2) {
                            MRMPrintLog.i("LanraNex", "超时次数:---------->" + MRMApplication.app.qChaOnTimeOutCount);
                        }
                        // Other models share one global counter. Example: counts 3 and above are
                        // logged, and once the count reaches MAX_TIMEOUT the device is handled as
                        // offline.
                        if (MRMApplication.app.qChaOnTimeOutCount >= MRMConstant.MAX_TIMEOUT) {
                            MRMApplication.app.isExistChannel = false;
                            MRMApplication.app.handleOfflineData();// 处理设备离线(超时了)
                            MRMPrintLog.i("LanraNex", "Device OverTime,.............");
                            if (MRMApplication.app.SettingDeviceActivity != null) {
                                Message msg = Message.obtain();
                                msg.arg1 = MRMSettingsDeviceActivity.UPDATEDEVICELIST;
                                MRMSettingsDeviceActivity.handler
                                        .sendMessage(msg);
                            }
                            // The sleep comes before continue because continue skips the sleep at
                            // the end of the pass. The rest of the pass is also skipped, so no
                            // source, channel or state queries go out this time.
                            try { //休眠1秒
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                    }

                    /** source count为0，发查询 */
                    if (!MRMApplication.app.deviceList.isEmpty()) {
                        if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838) {
                            if (MRMApplication.app.sourceCount == 0) {
                                MRMRequestPackage.querySourceName();
                            }
                        } else if (MRMApplication.app.curDeviceModel == MRMProtocal.DeciveModel.DEVICE_DM838) {
                            if (MRMApplication.app.sourceCount == 0) {
                                MRMApplication.app.handle_MiniDeviceSource();
                            }
                        }
                    }
                    /** 5.当设备存在且无分区数据时发送分区查询 */
                    if (!MRMApplication.app.deviceList.isEmpty()
                            && (MRMApplication.app.channelList.isEmpty())) {
                        // deviceCheckedIndex was set by the earlier branch whenever deviceList
                        // held devices, so this get uses a chosen index.
                        MRMDeviceEntity deviceModel = MRMApplication.app.deviceList
                                .get(MRMApplication.app.deviceCheckedIndex);
                        // Here an empty channel list gets no request for DM838 devices. Channel
                        // names are asked for only on other models.
                        if (deviceModel.getDeviceModel() == MRMProtocal.DeciveModel.DEVICE_DM838) {
                            //查询所有分区信息.在下面的代码处理.
                        } else {
                            // 非轻巧型的设备
                            MRMRequestPackage.queryChannelName();// 发送查询分区信息
                        }
                    } else if (!MRMApplication.app.deviceList.isEmpty()
                            && !MRMApplication.app.channelList.isEmpty()) {

                        //1.MRM_MINIDEVICE_TYPEID =7
                        MRMDeviceEntity deviceModel = MRMApplication.app.deviceList
                                .get(MRMApplication.app.deviceCheckedIndex);
                        if (deviceModel.getDeviceModel() == MRMProtocal.DeciveModel.DEVICE_DM838) {
                            //(1)查询所有分区状态
                            MRMApplication.app.isExistChannel = true;
                            synchronized (MRMApplication.app.channelList) {
                                for (MRMChannelEntity channelEntity : MRMApplication.app.channelList) {
                                    if (channelEntity.getDeviceModel() == MRMProtocal.DeciveModel.DEVICE_DM838) {
                                        Log.i("LanraNex", "查询所有分区状态，getDeviceIp=" + channelEntity.getDeviceIp());
                                        //单独设置与设备每次通信的IP地址
                                        MRMApplication.app.curSendIP = channelEntity.getDeviceIp();
                                        // Raised before each query; the timeout check earlier in
                                        // the pass drops the channel once this passes MAX_TIMEOUT.
                                        channelEntity.setOverTimeCount(channelEntity.getOverTimeCount() + 1);
                                        MRMRequestPackage.queryAllChannelState(new MRMDeviceEntity());
                                    }
                                }
                            }
                        } else {
                            // Other models send one state query for the whole chosen device and
                            // then ask the channel list screen to refresh, if it is shown.
                            MRMRequestPackage.queryAllChannelState(deviceModel);
                            MRMApplication.app.isExistChannel = true;

                            //刷新分区
                            if (MRMApplication.tabActivity != null
                                    && MRMApplication.channelListActivity != null) {
                                Message msg = Message.obtain();
                                msg.arg1 = MRMTabChannelActivity.UPDATECHANNELLIST;
                                MRMTabChannelActivity.handler.sendMessage(msg);
                            }
                        }
                    }
                }
                // Paces the loop. Any pass that reaches it waits one second before the next.
                try { //休眠1秒
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }// end if
        }// end while
    }

    //查询底层返回目录
    class QueryForMusic extends Thread {
        @Override
        public void run() {
            super.run();
            // An empty IP string is passed for these devices; the DM838 branch in SDReceiver
            // passes a device IP here instead.
            MRMApplication.app.resetDirectorySongsData(""); //重置目录歌曲数据
            if (MRMDialogMp3PlayListAdapter.musicListThis != null) {
                MRMDialogMp3PlayListAdapter.musicListThis.clear();
            }

            MRMPrintLog.i("LanraNex", "查询歌曲信息前的目录长度：" + MRMApplication.app.containerList.size());
            //while循环查容器信息
            while (MRMApplication.app.containerList.isEmpty() &&
                    !MRMApplication.app.deviceList.isEmpty()) {
                MRMRequestPackage.queryForMusicContainer(
                        MRMApplication.app.deviceList
                                .get(MRMApplication.app.deviceCheckedIndex));// 查询容器信息包
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checking after the short wait lets a quick reply end the loop without waiting
                // the further 2500 ms.
                if (!MRMApplication.app.containerList.isEmpty())
                    break;
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //查询底层返回目录  mini
    class QueryForMusic_minidevice extends Thread {
        private String deviceip = "";

        QueryForMusic_minidevice(String ip) {
            this.deviceip = ip;
        }

        @Override
        public void run() {
            super.run();
            //按IP查找分区
            MRMChannelEntity channelone = null;
            // A negative result means no channel has this IP. channelone then stays null and the
            // loop never runs.
            if (MRMApplication.app.findChannelByIPAddress(deviceip) >= 0) {
                int point = MRMApplication.app.findChannelByIPAddress(deviceip);
                channelone = MRMApplication.app.channelList.get(point);
            }

            //while循环查容器信息
            while (channelone != null && channelone.ContainerEntity.isEmpty() &&
                    !MRMApplication.app.deviceList.isEmpty()) {

                MRMRequestPackage.queryForMusicContainer_minidevice(
                        MRMApplication.app.deviceList
                                .get(MRMApplication.app.deviceCheckedIndex), channelone);

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Same early check as QueryForMusic: a reply within 500 ms ends the loop without
                // the longer wait.
                if (!channelone.ContainerEntity.isEmpty())
                    break;
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //查询sd卡信息
    public void search_container() {
        QueryForMusic queryForMusicThread = new QueryForMusic();
        queryForMusicThread.start();
    }

    //查询sd卡 mini
    public void search_container_minidevice(String ip) {
        QueryForMusic_minidevice queryForMusicThread_minidevice = new QueryForMusic_minidevice(ip);
        queryForMusicThread_minidevice.start();
    }

    //--------------------------------------------------------------
    //sd卡广播
    class SDReceiver extends BroadcastReceiver {
        /**
         * Reacts to SD-card change broadcasts that carry a command code and the device's IP. It
         * shows a notice, clears the affected song data and starts a new container query.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing command extra reads as -1, and such an intent is ignored.
            int command = intent.getIntExtra("command", -1);
            if (command == MRMProtocal.ResOrReqCommand.CMD_SD_CHANGED) {
                String ipString = intent.getStringExtra("deviceip");

                if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838) {
                    Toast.makeText(MRMApplication.tabActivity, R.string.sd_changed, Toast.LENGTH_LONG).show();
                } else {
                    // For DM838 the notice appears only when exactly one channel is selected and
                    // that channel sits on the device whose IP sent the event.
                    if (!MRMApplication.app.chanCheckedIDList.isEmpty() && MRMApplication.app.chanCheckedIDList.size() == 1) {

                        int ccid = Integer.valueOf(MRMApplication.app.chanCheckedIDList.get(0));
                        // Guards the list access that follows: the index from
                        // findChannelByChannelID is used only when it is below the list size.
                        if (MRMApplication.app.findChannelByChannelID(ccid) < MRMApplication.app.channelList.size()) {
                            MRMChannelEntity channelModel = MRMApplication.app.channelList.get(MRMApplication.app.findChannelByChannelID(ccid));
                            if (channelModel.getDeviceIp().equals(ipString)) {
                                Toast.makeText(MRMApplication.tabActivity, R.string.sd_changed, Toast.LENGTH_LONG).show();
                            } else {
                                Log.i("1213", "5656544564");
                            }
                        }
                    }
                }


                // Other models reset every directory, close any open playlist or folder dialog and
                // query the whole device again. DM838 resets only the data for the sending IP and
                // queries only that channel.
                if (MRMApplication.app.curDeviceModel != MRMProtocal.DeciveModel.DEVICE_DM838) {
                    //非轻巧型的设备
                    //重置目录歌曲数据
                    MRMApplication.app.resetDirectorySongsData("");
                    if (MRMDialogMp3PlayListAdapter.musicListThis != null) {
                        MRMDialogMp3PlayListAdapter.musicListThis.clear();
                    }
                    //如果页面停留在dialog  是否重置对话框
                    if (MRMApplication.tabActivity != null &&
                            MRMApplication.playControlActivity != null &&
                            ((MRMTabControlActivity.playListDialog != null && MRMTabControlActivity.playListDialog.isShowing()) ||
                                    (MRMTabControlActivity.pFolderDialog != null && MRMTabControlActivity.pFolderDialog.isShowing()))) {
                        Message msg = Message.obtain();
                        msg.what = MRMTabControlActivity.DIALOG_DISMISS;
                        MRMApplication.playControlActivity.myHandler2.sendMessage(msg);
                    }
                    search_container(); //歌曲列表查询
                } else {
                    //轻巧型的设备
                    //重置路径到初始值
                    MRMApplication.app.resetDirectorySongsData(ipString);

                    //按IP查找分区
                    MRMChannelEntity channelone = null;
                    if (MRMApplication.app.findChannelByIPAddress(ipString) >= 0) {
                        int point = MRMApplication.app.findChannelByIPAddress(ipString);
                        channelone = MRMApplication.app.channelList.get(point);
                        Log.i("222", "dircdsjfkdsjk.size=" + channelone.ContainerEntity.size());
                    }

                    // The dialog is closed only when the sole selected channel is the one whose SD
                    // card changed. The new query for that channel's containers starts either way.
                    if (channelone != null) {
                        if (MRMApplication.app.chanCheckedIDList.size() == 1
                                && Integer.valueOf(MRMApplication.app.chanCheckedIDList.get(0)) == channelone.getChannelID()) {

                            if (MRMApplication.tabActivity != null &&
                                    MRMApplication.playControlActivity != null &&
                                    ((MRMTabControlActivity.playListDialog != null && MRMTabControlActivity.playListDialog.isShowing()) ||
                                            (MRMTabControlActivity.pFolderDialog != null && MRMTabControlActivity.pFolderDialog.isShowing()))) {
                                Message msg = Message.obtain();
                                msg.what = MRMTabControlActivity.DIALOG_DISMISS;
                                MRMApplication.playControlActivity.myHandler2.sendMessage(msg);
                            }

                            //如果页面停留在dialog  是否重置对话框
                            if (MRMApplication.tabActivity != null &&
                                    MRMApplication.playControlActivity != null &&
                                    ((MRMTabControlActivity.playListDialog != null && MRMTabControlActivity.playListDialog.isShowing()) ||
                                            (MRMTabControlActivity.pFolderDialog != null && MRMTabControlActivity.pFolderDialog.isShowing()))) {
                                Message msg = Message.obtain();
                                msg.what = MRMTabControlActivity.DIALOG_DISMISS;
                                MRMApplication.playControlActivity.myHandler2.sendMessage(msg);
                            }
                        }

                        search_container_minidevice(ipString); //歌曲列表查询
                    }
                }
            }
        }

    }

    //-------------------------------------------------
    class USBReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int command = intent.getIntExtra("command", -1);

            if (command == MRMProtocal.ResOrReqCommand.CMD_USB_STATE_RES) {// USB插入/拔出

                // A missing action extra reads as -1 and matches neither state, so no notice is
                // shown. The data reset and the new query still run for any USB state command.
                byte action = intent.getByteExtra("action", (byte) -1);
                MRMPrintLog.i("LanraNex", "---------action：" + action);

                if (action == MRMProtocal.USBState.USB_IN) {// 插入
                    Toast.makeText(MRMApplication.tabActivity, R.string.usb_in, Toast.LENGTH_LONG).show();
                } else if (action == MRMProtocal.USBState.USB_OUT) {// 拔出
                    Toast.makeText(MRMApplication.tabActivity, R.string.usb_out, Toast.LENGTH_LONG).show();
                }

                //重置目录歌曲数据
                MRMApplication.app.resetDirectorySongsData("");
                if (MRMDialogMp3PlayListAdapter.musicListThis != null) {
                    MRMDialogMp3PlayListAdapter.musicListThis.clear();
                }

                //如果页面停留在dialog  是否重置对话框
                if (MRMApplication.tabActivity != null &&
                        MRMApplication.playControlActivity != null &&
                        ((MRMTabControlActivity.playListDialog != null && MRMTabControlActivity.playListDialog.isShowing()) ||
                                (MRMTabControlActivity.pFolderDialog != null && MRMTabControlActivity.pFolderDialog.isShowing()))) {
                    Message msg = Message.obtain();
                    msg.what = MRMTabControlActivity.DIALOG_DISMISS;
                    MRMApplication.playControlActivity.myHandler2.sendMessage(msg);
                }

                //查询底层目录
                search_container();
            }
        }

    }

}
