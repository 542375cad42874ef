/*
 * Lets the user set the music, voice and effect volumes and turn animations on or off, saving
 * every change at once to the default SharedPreferences. onCreate gets those preferences and
 * points the volume keys at the music stream. onCreateView reads the stored values, which default
 * to 50 for each volume and on for animations, shows them on the controls, and only then attaches
 * listeners. The Rate argument from newInstance scales the icons loaded through BitmapLoader. The
 * preference keys come from string resources, so code that reads these settings must use the same
 * resource keys.
 */
package com.cydador.go.baodian.content.ui;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import util.BitmapLoader;

import com.cydador.go.baodian.jichu.R;

public class SettingsDialog extends DialogFragment
{
    public static final String TAG = "SettingDialog";

    private SharedPreferences mPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);

        // 修改音量控制键控制音乐
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    static SettingsDialog newInstance(float rate)
    {
        SettingsDialog fragment = new SettingsDialog();
        Bundle args = new Bundle();
        args.putFloat("Rate", rate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Arguments are read without a null check, so the dialog has to be built through
        // newInstance.
        float rate = getArguments().getFloat("Rate");

        View view = inflater.inflate(R.layout.dialog_settings, container);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // 调节灰色背景透明度 [0-1]
        params.dimAmount = 0.5f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getDialog().getWindow().setAttributes(params);

        // 标题
        TextView title = view.findViewById(R.id.title);
        title.setText("系统设置");
        // 关闭按钮
        ImageView close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ImageView musicIcon = view.findViewById(R.id.music_icon);
        SeekBar music = view.findViewById(R.id.music);
        ImageView voiceIcon = view.findViewById(R.id.voice_icon);
        SeekBar voice = view.findViewById(R.id.voice);
        ImageView soundIcon = view.findViewById(R.id.sound_icon);
        SeekBar sound = view.findViewById(R.id.sound);
        ImageView animateIcon = view.findViewById(R.id.animate_icon);
        Switch animate = view.findViewById(R.id.animate_switch);

        musicIcon.setImageBitmap(BitmapLoader.loadBitmap(getResources(),
                "Main/Options/music.png", rate));
        voiceIcon.setImageBitmap(BitmapLoader.loadBitmap(getResources(),
                "Main/Options/voice.png", rate));
        soundIcon.setImageBitmap(BitmapLoader.loadBitmap(getResources(),
                "Main/Options/effect.png", rate));
        animateIcon.setImageBitmap(BitmapLoader.loadBitmap(getResources(),
                "Main/Options/animate.png", rate));

        // 读取音量大小及动画状态
        int musicVol = mPrefs.getInt(getResources().getString(R.string.music_vol), 50);
        int voiceVol = mPrefs.getInt(getResources().getString(R.string.voice_vol), 50);
        int soundVol = mPrefs.getInt(getResources().getString(R.string.sound_vol), 50);
        boolean playAnimate = mPrefs.getBoolean(getResources().getString(R.string.play_animation), true);

        // The stored values are put on the controls before setupSeekBar adds listeners, so
        // restoring them doesn't write the same values back.
        music.setProgress(musicVol);
        voice.setProgress(voiceVol);
        sound.setProgress(soundVol);
        animate.setChecked(playAnimate);

        setupSeekBar(music);
        setupSeekBar(voice);
        setupSeekBar(sound);

        animate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putBoolean(getResources().getString(R.string.play_animation), isChecked);
                // apply writes in the background. A toggle is saved on every change, with no
                // confirm step.
                editor.apply();
            }
        });

        return view;
    }

    private void setupSeekBar(SeekBar seekBar)
    {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // This fires for both user and program changes, and every step of a drag writes a
                // preference.
                saveVolume(seekBar, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });
    }

    /**
     * The preference key is chosen by the bar's view id. A bar with any other id gets an empty
     * edit applied.
     */
    private void saveVolume(View seekBar, int progress)
    {
        SharedPreferences.Editor editor = mPrefs.edit();
        if (seekBar.getId() == R.id.music) {
            editor.putInt(getResources().getString(R.string.music_vol), progress);
        } else if (seekBar.getId() == R.id.voice) {
            editor.putInt(getResources().getString(R.string.voice_vol), progress);
        } else if (seekBar.getId() == R.id.sound) {
            editor.putInt(getResources().getString(R.string.sound_vol), progress);
        }
        editor.apply();
    }
}
