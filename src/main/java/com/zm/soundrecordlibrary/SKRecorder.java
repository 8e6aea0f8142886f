/*
 * Records microphone audio as AAC segment files, joins the segments into one file with mp4parser,
 * and plays the result, all through one process-wide instance from getInstance. Each
 * startRecording opens a new segment. pauseRecord closes it into mList and keeps the elapsed time,
 * so a resumed recording runs against the remaining time budget. stopRecord or play then merges
 * mList into a new file named from the clock. Progress reaches the listeners through self-rearming
 * Handler messages: record-time ticks, play-time ticks and microphone level polls. curState holds
 * the last step and decides what play does.
 */
package com.zm.soundrecordlibrary;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * 录音管理
 */

public class SKRecorder extends BaseManager implements MediaRecorder.OnInfoListener {

    private static final String TAG = "SoundRecordManager";
    /**
     * Created lazily by getInstance and never reset in the shown code.
     */
    private static SKRecorder instance; //单例
    private Context mContext;
    /**
     * Holds the segment being recorded; it is null after a pause or a failed start, and it names
     * the merged file after stopRecord or play.
     */
    private String fileName = null; // 录音文件名
    private String soundSavePath = ""; //文件保存路径
    private MediaPlayer mPlayer = null; //播放器
    private MediaRecorder mRecorder = null; //录音器
    /**
     * When true, the next startRecording keeps mList, so the new segment is added to the earlier
     * ones.
     */
    private boolean isPause = false; //是否是暂停录制
    /**
     * Segment paths in recording order; appendAacList merges them and empties the list on success.
     */
    private ArrayList<String> mList = new ArrayList<>(); //录音队列
    private String playFileName = null; //播放录音文件名
    /**
     * Set when a recorder starts; pauseRecord compares against it for its 1.1 s minimum.
     */
    private long limitTime = 0;  // 开始录音时的时间戳（毫秒）
    /**
     * Budget for all segments together; soundRecordTime counts how much of it is used.
     */
    private int recordMaxTime = 300000; // 最长录制时间 (单位:毫秒，默认5分钟:300000)
    /**
     * True only between mRecorder.start and stop, so stop is never called on a recorder that is
     * not running.
     */
    private boolean isRecorder = false; // 默认没有录音
    private boolean playPause = false; //播放是否暂停操作

    private int dbCycleTime = 100; // 麦克风分贝回调周期
    private int soundRecordCycleTime = 1000; // 录制时长回调周期
    /**
     * Grows by soundRecordCycleTime on each tick. pauseRecord keeps it and stopRecord zeroes it,
     * so it spans every segment of one recording.
     */
    private int soundRecordTime; // 录制时长
    private int playSoundCycleTime = 1000; // 播放时长回调周期
    /**
     * Counted from ticks rather than read from the player, so it moves in whole cycles.
     */
    private int playSoundTime; // 播放时长
    /**
     * One of the SOUND_* values, or 0 after deleteRecording; play chooses its branch from it.
     */
    private int curState; // 录制或播放当前状态
    /**
     * Set by playXunFei. While true, completion does not mark curState complete, and the next
     * play() first resets the play count.
     */
    private boolean isXunFeiPlay = false; //是否是讯飞语音的播放

    private PlaySoundListener mPlaySoundListener;
    private SoundRecordListener mSoundRecordListener;


    /**
     * 录音或播放状态
     */
    private static final int SOUND_RECORD = 1; //录制中
    /**
     * The first two values double as tick states: the record listener gets SOUND_RECORD (1) or
     * SOUND_RECORD_PAUSE (2), and play ticks carry 1 while playing and 2 on the final tick.
     */
    private static final int SOUND_RECORD_PAUSE = 2;// 暂停录制
    private static final int SOUND_RECORD_COMPLETE = 3; //录制结束
    private static final int SOUND_PLAY = 4; // 播放中
    private static final int SOUND_PLAY_PAUSE = 5;// 暂停播放
    private static final int SOUND_PLAY_COMPLETE = 6; //播放结束

    /**
     * 更新
     */
    private static final int RECORDER_TIME_TYPE = 1; // 时间秒更新
    private static final int PLAY_TIME_TYPE = 2; // 时间秒更新

    /**
     * 计时器
     */
    private Timer timer;

    private static final int HANDLER_STOP_RECORD_WHAT = 1;
    private static final int HANDLER_SOUND_RECORD_TIME_WHAT = 2; //录音时长回调
    private static final int HANDLER_PLAY_SOUND_TIME_WHAT = 3; //播放时长回调
    private static final int HANDLER_SOUND_RECORD_DB_WHAT = 4; //分贝回调

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that constructs the
     * singleton; every tick and state change from it runs on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_STOP_RECORD_WHAT) {

            } else if (msg.what == HANDLER_SOUND_RECORD_TIME_WHAT) {
                // With a 1000 ms cycle and a 300000 ms budget, ticks reschedule themselves until
                // the 300th tick reaches 300000, reports state 2 and calls stopRecord, which
                // merges the segments.
                soundRecordTime += soundRecordCycleTime;
                int state = SOUND_RECORD;
                if (soundRecordTime >= recordMaxTime) {
                    state = SOUND_RECORD_PAUSE;
                } else {
                    handler.sendEmptyMessageDelayed(HANDLER_SOUND_RECORD_TIME_WHAT, soundRecordCycleTime);
                }
                if (mSoundRecordListener != null) {
                    mSoundRecordListener.soundRecordTime(state, soundRecordTime);
                    Log.e(TAG, "handleMessage: HANDLER_SOUND_RECORD_TIME_WHAT state=" + state + " time=" + soundRecordTime);
                }
                if (state == SOUND_RECORD_PAUSE) {
                    handler.removeMessages(HANDLER_SOUND_RECORD_TIME_WHAT);
                    stopRecord();
                }
            } else if (msg.what == HANDLER_PLAY_SOUND_TIME_WHAT) {
                // The count grows before the state check, so the final tick also adds a cycle.
                // With a 1000 ms cycle and a 3.5 s file, the listener gets 1000, 2000 and 3000
                // with state 1, then 4000 with state 2 from completion.
                playSoundTime += playSoundCycleTime;
                // arg1：1 播放中，2 播放结束
                if (msg.arg1 != SOUND_RECORD_PAUSE) {
                    Message message = handler.obtainMessage();
                    message.what = HANDLER_PLAY_SOUND_TIME_WHAT;
                    message.arg1 = SOUND_RECORD;
                    handler.sendMessageDelayed(message, playSoundCycleTime);
                } else {
                    handler.removeMessages(HANDLER_PLAY_SOUND_TIME_WHAT);
                }
                if (mPlaySoundListener != null) {
                    mPlaySoundListener.playSoundTime(msg.arg1, playSoundTime);
                    Log.e(TAG, "handleMessage: HANDLER_PLAY_SOUND_TIME_WHAT state=" + msg.arg1 + " time=" + playSoundTime);
                }
            } else if (msg.what == HANDLER_SOUND_RECORD_DB_WHAT) {
                if (msg.obj != null) {
                    // obj is the Double boxed by updateMicStatus.
                    double db = (double) msg.obj;
                    // Rounds to two decimals, with a '.' separator that Double.valueOf reads in any locale.
                    DecimalFormat dFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
                    // For example 47.7121 becomes "47.71" and then 47.71, while 0 formats as
                    // ".00", which still parses as 0.0.
                    db = Double.valueOf(dFormat.format(db));
                    if (mSoundRecordListener != null) {
                        mSoundRecordListener.soundRecordDB(db);
                        Log.e(TAG, "handleMessage: HANDLER_SOUND_RECORD_DB_WHAT db =" + db);
                    }
                }
                // Re-arms the next poll; the chain ends once these messages are removed or
                // mRecorder is null.
                updateMicStatus();
            }
        }
    };

    /**
     * 录制，播放对外的监听接口
     */
    public interface SoundRecordListener {
        /**
         * @param time 录制实时时长 （毫秒单位）
         */
        void soundRecordTime(int state, int time);

        /**
         * @param db 麦克风分贝
         */
        void soundRecordDB(double db);
    }

    public interface PlaySoundListener {
        /**
         * @param time 播放实时时长 （毫秒单位）
         */
        void playSoundTime(int state, int time);
    }

    public interface UploadResultListener {
        void uploadResult(UploadResultListener result);
    }

    // 单例，私有构造
    private SKRecorder(Context context) {
        // The application context lives as long as the process, so the static instance does not
        // hold the caller's short-lived context.
        mContext = context.getApplicationContext();
        init();
    }

    /**
     * Called once per process, from the private constructor, so the folder is emptied only when
     * the singleton is first made.
     */
    @Override
    protected void init() {
        super.init();

        soundSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/" + mContext.getPackageName() + "/Record";
        // 开启应用时，便清除录音文件（防止没录音点击录音播放，去播放之前录制的）
        deleteFile(new File(soundSavePath));
    }

    /**
     * Synchronized, so concurrent first calls still create one instance; later calls ignore their
     * context argument.
     */
    public static synchronized SKRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new SKRecorder(context);
        }
        return instance;
    }

    /**
     * @param playSoundListener 监听录音播放时
     */
    public void setPlaySoundListener(PlaySoundListener playSoundListener) {
        this.mPlaySoundListener = playSoundListener;
    }

    /**
     * @param cycleTime 设置录制回调时间，更新UI界面
     */
    public void setSoundRecordCycle(int cycleTime) {
        // Sets both the tick delay and the amount each tick adds, and it takes effect from the
        // next scheduled tick.
        this.soundRecordCycleTime = cycleTime;
    }

    /**
     * @param cycleTime 设置麦克风检测分贝回调，更新UI界面
     */
    public void setSoundRecordDbCycle(int cycleTime) {
        this.dbCycleTime = cycleTime;
    }

    /**
     * @param cycleTime 设置播放回调时间，更新UI界面
     */
    public void setPlaySoundCycle(int cycleTime) {
        this.playSoundCycleTime = cycleTime;
    }


    /**
     * 控制录制时间（外部调用）
     *
     * @param recordMaxTime 单位：秒
     */
    public void initWithDuration(int recordMaxTime) {
        // Converts seconds to milliseconds, e.g. 60 gives 60000; values above 2147483 overflow
        // int.
        this.recordMaxTime = recordMaxTime * 1000;
    }

    /**
     * 获取录制的文件名
     */
    public String getRecordFileName() {
        return this.fileName;
    }

    /**
     * 删除录音文件(取消录音)
     */
    public void deleteRecording() {
        // Deletes the listed segments and then the current file, and resets the counters and
        // state. With curState at 0, the next play() takes the plain playback branch.
        deleteTempRecording();
        mList.clear();
        isPause = false;
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(fileName);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
        playFileName = null;
        fileName = null;
        playSoundTime = 0;
        soundRecordTime = 0;
        curState = 0;
    }

    /**
     * 删除暂停录制时，记录的录制文件缓存
     */
    private void deleteTempRecording() {
        for (String tempRecordFileName : mList) {
            if (!TextUtils.isEmpty(tempRecordFileName)) {
                File file = new File(tempRecordFileName);
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * 继续播放
     */
    public void continuePlaying() {
        // Restarts the tick chain that pausePlaying removed; playSoundTime keeps its value, so
        // counting goes on from where it stopped.
        if (mPlayer != null) {
            mPlayer.start();
        }
        Message message = handler.obtainMessage();
        message.what = HANDLER_PLAY_SOUND_TIME_WHAT;
        message.arg1 = SOUND_RECORD;
        handler.sendMessageDelayed(message, playSoundCycleTime);

        curState = SOUND_PLAY;
    }

    /**
     * 暂停播放
     */
    public void pausePlaying() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
        handler.removeMessages(HANDLER_PLAY_SOUND_TIME_WHAT);
        curState = SOUND_PLAY_PAUSE;
    }

    /**
     * 停止播放
     */
    public void stopPlaying() {
        // Releases rather than pauses, so playback must start again from play; curState is left as
        // it was.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        handler.removeMessages(HANDLER_PLAY_SOUND_TIME_WHAT);
    }

    /**
     * 播放
     */
    public void play() {

        if (isXunFeiPlay) {
            playSoundTime = 0;
            isXunFeiPlay = false;
        }

        // Pausing first closes the live segment into mList, so the merge below includes it.
        if (curState == SOUND_RECORD) { //录音中播放，停止录音，再播放,,退出续拍重新录制
            pauseRecord();
            if (curState == SOUND_RECORD) { // pauseRecord ignored a pause under 1.1 s
                return;
            }
            // The merged file gets a name from the current millisecond. A name reused within the
            // same millisecond overwrites the earlier file.
            fileName = soundSavePath + "/" + getTime() + ".aac";
            // After a merge that works, mList is empty, so a recording resumed later leaves out
            // what was just played.
            appendAacList(mList, fileName);
            play(fileName);
            curState = SOUND_PLAY;

            Message message = handler.obtainMessage();
            message.what = HANDLER_PLAY_SOUND_TIME_WHAT;
            message.arg1 = SOUND_RECORD;
            handler.sendMessageDelayed(message, playSoundCycleTime);
        } else if (curState == SOUND_RECORD_PAUSE) {  //录音暂停，退出续拍重新录制
            // Already paused, so mList holds every segment and is merged as it is.
            fileName = soundSavePath + "/" + getTime() + ".aac";
            appendAacList(mList, fileName);
            play(fileName);
            curState = SOUND_PLAY;

            Message message = handler.obtainMessage();
            message.what = HANDLER_PLAY_SOUND_TIME_WHAT;
            message.arg1 = SOUND_RECORD;
            handler.sendMessageDelayed(message, playSoundCycleTime);
        } else {  //播放录音
            // Replays fileName as it stands, usually the merged file from stopRecord or an earlier
            // play; a name with no playable file fails inside play(String), which sends the end
            // tick at once.
            play(fileName);
            curState = SOUND_PLAY;

            // Scheduled after play(String), because that call removes pending play ticks first.
            Message message = handler.obtainMessage();
            message.what = HANDLER_PLAY_SOUND_TIME_WHAT;
            message.arg1 = SOUND_RECORD;
            handler.sendMessageDelayed(message, playSoundCycleTime);
        }
    }

    /**
     * @param path 讯飞语音播放的aac路径
     */
    public void playXunFei(String path) {
        // Leaves curState alone, so the recording flow in play() still sees its earlier state.
        playSoundTime = 0;
        isXunFeiPlay = true;
        play(path);

        Message message = handler.obtainMessage();
        message.what = HANDLER_PLAY_SOUND_TIME_WHAT;
        message.arg1 = SOUND_RECORD;
        handler.sendMessageDelayed(message, playSoundCycleTime);
    }

    /**
     * 播放
     */
    private void play(String fileName) {
        // Resets the count, drops pending ticks and releases any previous player, so only one
        // player and one tick chain exist at a time.
        playSoundTime = 0;
        handler.removeMessages(HANDLER_PLAY_SOUND_TIME_WHAT);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The end tick goes out at once with state 2; handling it removes the tick still
                // scheduled.
                mPlayer.release();
                mPlayer = null;

                Message message = handler.obtainMessage();
                message.what = HANDLER_PLAY_SOUND_TIME_WHAT;
                message.arg1 = SOUND_RECORD_PAUSE;
                handler.sendMessage(message);

                if (!isXunFeiPlay) {
                    curState = SOUND_PLAY_COMPLETE;
                }
            }
        });

        try {
            // On failure the player is released and the end tick is sent, which also removes the
            // tick the caller schedules.
            mPlayer.setDataSource(fileName);
            // prepare is synchronous, so the calling thread waits while the file is opened.
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            Log.e(TAG, "play: 播放失败,可返回重试！");
            Message message = handler.obtainMessage();
            message.what = HANDLER_PLAY_SOUND_TIME_WHAT;
            message.arg1 = SOUND_RECORD_PAUSE;
            handler.sendMessage(message);
        }
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        // After pauseRecord, fileName is null, so a paused segment is not listed twice.
        if (!TextUtils.isEmpty(fileName)) {
            mList.add(fileName);
        }

        if (isRecorder) {
            if (mRecorder != null) {
                try {
                    mRecorder.stop();
                } catch (RuntimeException e) { // no audio yet: the segment file is not valid
                    e.printStackTrace();
                    mList.remove(fileName);
                    new File(fileName).delete();
                }
            }
            isRecorder = false;
        }
        if (mRecorder != null) {
            mRecorder.release();
        }
        mRecorder = null;
        isPause = false;
        soundRecordTime = 0;
        // Clears every kind of message, level polls and play ticks included.
        handler.removeCallbacksAndMessages(null);

        // 生成完整录制文件
        fileName = soundSavePath + "/" + getTime() + ".aac";
        // Merges all queued segments into one new file. A merge that works empties mList, so the
        // segment files stay on disk but are no longer listed.
        SKRecorder.appendAacList(mList, fileName);

        // play() now replays the merged fileName through its plain branch.
        curState = SOUND_RECORD_COMPLETE;
    }

    /**
     * 暂停录音
     */
    public void pauseRecord() {
        // For example, pausing 900 ms after the start returns with nothing changed and curState
        // still SOUND_RECORD, which play() checks.
        if (System.currentTimeMillis() - limitTime < 1100) {
            Log.e(TAG, "pauseRecord: 录音时间长度不得低于1秒钟！");
            return;
        }
        try {
            if (isRecorder) {
                // An IllegalStateException is only logged, and the pause proceeds anyway.
                mRecorder.stop();
                isRecorder = false;
            }
            if (mRecorder != null) {
                mRecorder.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // soundRecordTime is kept, so the next segment gets only the remaining budget.
        handler.removeMessages(HANDLER_SOUND_RECORD_TIME_WHAT);
        isPause = true;
        if (!TextUtils.isEmpty(fileName)) {
            mList.add(fileName);
        }
        Log.e(TAG, "pauseRecord: fileName" + fileName + " mList.size=" + mList.size());
        // Cleared so that a later stopRecord does not add this segment again.
        fileName = null;

        handler.removeMessages(HANDLER_SOUND_RECORD_DB_WHAT);
        curState = SOUND_RECORD_PAUSE;
    }

    /**
     * 录音（继续录音，录音本地保存）
     */
    public void startRecording(SoundRecordListener soundRecordListener) {

        this.mSoundRecordListener = soundRecordListener;

        // A fresh start drops the old paths from the list, though not their files from disk.
        if (!isPause) {
            mList.clear();
        }
        File file = new File(soundSavePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        // Each segment is its own file; the segments are joined later by appendAacList.
        fileName = soundSavePath + "/" + getTime() + ".aac";
        isPause = false;
        mRecorder = new MediaRecorder();// 创建录音对象
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 从麦克风输入
        // ADTS output gives the framed AAC stream that AACTrackImpl reads when the segments are
        // merged.
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mRecorder.setOutputFile(fileName);// 输出到文件
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Remaining budget, e.g. 300000 with 120000 used gives 180000 for this segment.
        mRecorder.setMaxDuration(recordMaxTime - soundRecordTime); //设置录音最大时间
        // onInfo is empty, so reaching the limit does nothing there; the record tick count is what
        // calls stopRecord.
        mRecorder.setOnInfoListener(this);
        try {// 准备录制
            mRecorder.prepare();
        } catch (Exception e) {
            Log.e(TAG, "startRecording: 录音器启动失败，请返回重试！");
            mRecorder.release();
            mRecorder = null;
            fileName = null; // nothing is recorded to it
        }
        // Ticks and the recording state follow only a recorder that started.
        if (mRecorder != null) {
            mRecorder.start();// 开始录制
            isRecorder = true;
            // Marks the start for the pauseRecord minimum.
            limitTime = System.currentTimeMillis();
            handler.sendEmptyMessageDelayed(HANDLER_SOUND_RECORD_TIME_WHAT, soundRecordCycleTime);
            updateMicStatus();

            curState = SOUND_RECORD;
        }
    }

    /**
     * 拼接aac文件，并保存至指定目录
     */
    public static void appendAacList(List<String> aacPathList, String outPutPath) {
        // Each path is read as an AAC track, all of them become one AppendTrack, and
        // DefaultMp4Builder writes that as an MP4 container, whatever the extension. Any exception
        // is only printed, and the list is then left unchanged.
        try {
            List<Track> audioTracks = new LinkedList<Track>();
            for (int i = 0; i < aacPathList.size(); i++) {
                audioTracks.add(new AACTrackImpl(new FileDataSourceImpl(aacPathList.get(i))));
            }
            Movie resultMovie = new Movie();
            // An empty list adds no track to the movie.
            if (!audioTracks.isEmpty()) {
                resultMovie.addTrack(new AppendTrack(
                        audioTracks.toArray(new Track[audioTracks.size()])));
            }

            Container outContainer = new DefaultMp4Builder().build(resultMovie);
            FileChannel fileChannel = new RandomAccessFile(
                    outPutPath, "rw").getChannel();
            try {
                outContainer.writeContainer(fileChannel);
            } finally {
                fileChannel.close();
            }
            // Closing the tracks releases the segment files they read from.
            for (Track track : audioTracks) {
                track.close();
            }
            // The list is cleared only after a merge that worked, so a failed merge keeps the
            // segment paths.
            aacPathList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getTime() {
        // Used as a file name, so it has a resolution of one millisecond.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH：mm：ss：SSS");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    /**
     * 录制到达指定时间，回调
     *
     * @param mediaRecorder
     * @param what
     * @param extra
     */
    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
    }

    /**
     * 释放录音器
     */
    public void release() {
        // Nulls the recorder and player but keeps the singleton; later startRecording or play
        // calls build new ones.
        if (mRecorder != null) {
            if (isRecorder) {
                try {
                    mRecorder.stop();
                } catch (RuntimeException e) { // no audio yet
                    e.printStackTrace();
                }
                isRecorder = false;
            }
            mRecorder.release();
            mRecorder = null;
        }
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    private void updateMicStatus() {
        if (mRecorder != null) {
            // getMaxAmplitude gives the peak since the last call, so each value covers one
            // dbCycleTime window. For example, 32767 gives 20 * log10(32767), about 90.31 dB, and
            // 0 or 1 gives 0.
            double ratio = mRecorder.getMaxAmplitude();
            double db = 0;
            if (ratio > 1) {
                db = (20 * Math.log10(ratio));
            }
            Log.d(TAG, "分贝值：" + db);
            Message msg = handler.obtainMessage();
            msg.what = HANDLER_SOUND_RECORD_DB_WHAT;
            msg.obj = db;
            handler.sendMessageDelayed(msg, dbCycleTime);
        }
    }

    // 兼容删除文件夹和文件两种情况
    private void deleteFile(File file) {
        // Deletes children before their directory, because File.delete fails on a folder that is
        // not empty.
        if (file != null) {
            if (file.isDirectory()) { // 处理文件夹
                // listFiles returns null on an I/O error, and the folder delete is still tried.
                File[] files = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        File f = files[i];
                        deleteFile(f);
                    }
                }
                file.delete();
            } else if (file.exists()) {
                file.delete();
            }
        }
    }
}
