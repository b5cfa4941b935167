/*
 * Builds one conversation screen from the lesson id in its arguments. The title comes from
 * LessonRepository, then one inflated row is appended to a LinearLayout for each dialogue line and
 * each example sentence. Each row keeps its audio File and a server directory. A tap plays the
 * file when it is present, and otherwise downloads it on an AsyncTask and then plays it.
 * onCreateView stores the inflater and the rows container in fields that addRow reads, so addRow
 * may only run after those assignments.
 */
package japanese.minano.kaiwa;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import japanese.minano.common.DownloadHelper;
import japanese.minano.common.FileAudioPlayer;
import japanese.minano.kaiwa.data.DialogueLoader;
import japanese.minano.kaiwa.data.ExampleRepository;
import japanese.minano.kaiwa.data.LessonRepository;
import japanese.minano.vocabulary.study.R;

import java.io.File;

/**
 * One conversation: its title, its dialogue lines and its example sentences. Tapping a row plays
 * its audio, fetched first from the update server when it is not on the device yet.
 */
public class kaiwaDetailFragment extends Fragment {
    private FileAudioPlayer player = new FileAudioPlayer();
    private LinearLayout rowsView;
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.kaiwa_detail, container, false);
        this.inflater = inflater;
        rowsView = (LinearLayout) rootView.findViewById(R.id.kaiwa_detail);
        String lessonId = getArguments().getString("item_id");
        LessonRepository.Lesson lesson = LessonRepository.lessonsById.get(lessonId);
        ((TextView) rootView.findViewById(R.id.kaiwa_title)).setText(lesson.title);

        // Dialogue rows come first, then example rows, each group in its loader's order. The two
        // groups differ only in the server directory their audio is fetched from.
        for (DialogueLoader.DialogueLine line : new DialogueLoader(getActivity(), lessonId).getEntries()) {
            addRow(line.name + ": " + line.dialogue, line.translationVi, line.translationEn,
                    line.audioFile, "/home/appuser/minano/kaiwa/");
        }
        for (ExampleRepository.ExampleSentence example : new ExampleRepository(getActivity(), lessonId).getExamples()) {
            addRow(example.text, example.translationVi, example.translationEn,
                    example.audioFile, "/home/appuser/minano/reibun/");
        }
        return rootView;
    }

    private void addRow(String text, String translationVi, String translationEn, final File audioFile,
                        final String remotePath) {
        // Inflating with attachToRoot false and then calling addView gives the row rowsView's
        // layout params and keeps the rows in call order.
        View row = inflater.inflate(R.layout.kaiwa_detail_row, rowsView, false);
        ((TextView) row.findViewById(R.id.kaiwa_line)).setText(text);
        ((TextView) row.findViewById(R.id.kaiwa_vi)).setText(translationVi);
        ((TextView) row.findViewById(R.id.kaiwa_en)).setText(translationEn);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAudio(audioFile, remotePath);
            }
        });
        rowsView.addView(row);
    }

    private void playAudio(final File audioFile, final String remotePath) {
        if (audioFile.exists()) {
            player.playFile(getActivity(), audioFile);
            return;
        }
        // The download runs off the main thread, and the file plays in onPostExecute, back on the
        // main thread.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // The local directory is created first because the download writes into
                // audioFile's parent, which may not exist yet.
                audioFile.getParentFile().mkdirs();
                return DownloadHelper.downloadFileIfMissing(audioFile.getParent() + File.separator,
                        remotePath, audioFile.getName());
            }

            @Override
            protected void onPostExecute(Boolean downloaded) {
                // If the fragment was detached during the download, getActivity is null and
                // nothing plays. A failed download also plays nothing and shows no message.
                if (downloaded && getActivity() != null) {
                    player.playFile(getActivity(), audioFile);
                }
            }
        }.execute();
    }
}
