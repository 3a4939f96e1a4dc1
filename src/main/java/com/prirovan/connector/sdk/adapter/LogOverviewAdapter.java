package com.prirovan.connector.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.prirovan.connector.sdk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * RecyclerView adapter which displays the log file names to the user.
 * The log files are displayed in reverse order of their paths.
 * It offers a way to select specific files.
 */
public class LogOverviewAdapter extends RecyclerView.Adapter<LogOverviewAdapter.LogFileViewHolder> {

    public interface OnLogClickListener {
        void onLogClicked(File logFile);
    }

    public interface OnSelectionChangeListener {
        void onSelectionChanged(File logFile, boolean selected);
    }

    /**
     * Kept in descending path order by initLogFiles; the positions handed to the click and
     * selection listeners index into this list.
     */
    private List<File> logFiles = new ArrayList<>();
    /**
     * Pending checkbox states, keyed by file name rather than path, so two files with the same
     * name in different folders share one entry.
     */
    private Map<String, Boolean> selectionStates = new HashMap<>();
    private OnLogClickListener logClickListener;
    private OnSelectionChangeListener selectionListener;

    @Override
    public int getItemCount() {
        return logFiles.size();
    }

    /**
     * Initialize the adapter with a list of log files. The list gets sorted in reverse order
     * of the file paths.
     * @param logFiles a list of log files
     */
    public void initLogFiles(List<File> logFiles) {
        // Copied so the caller's list is not reordered; the current list stays in place until the
        // diff has been calculated against it.
        final List<File> sorted = new ArrayList<>(logFiles);
        // Descending File order compares path strings, not numbers: "log_2" sorts before "log_10"
        // because '2' is greater than '1'.
        Collections.sort(sorted, Collections.<File>reverseOrder());

        // Move detection is off (the false argument), so a name that changes position shows as a
        // removal plus an insertion.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return LogOverviewAdapter.this.logFiles.size();
            }

            @Override
            public int getNewListSize() {
                return sorted.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Items match by file name only, so same-named files from different folders count
                // as one item.
                return LogOverviewAdapter.this.logFiles.get(oldItemPosition).getName()
                        .equals(sorted.get(newItemPosition).getName());
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // Contents compare names too, so a matched row is never rebound just because its
                // file changed on disk.
                return LogOverviewAdapter.this.logFiles.get(oldItemPosition).getName()
                        .equals(sorted.get(newItemPosition).getName());
            }
        }, false);
        // Swapped only after calculateDiff, which reads the old list through the callback, and
        // before dispatching, so rebinds read the new list.
        this.logFiles = sorted;
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Set a new list of selected log files.
     * @param logFiles the log files to be selected
     */
    public void selectFiles(Set<File> logFiles) {
        applySelection(logFiles, true);
    }

    /**
     * Set the listener which gets called when a user clicks on a log line.
     * @param listener the listener
     */
    public void setOnLogClickListener(OnLogClickListener listener) {
        this.logClickListener = listener;
    }

    /**
     * Set a listener to get notified when the checkbox next to a log line changes.
     * @param listener the listener
     */
    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Select all displayed log files.
     * @param selected true when log files should be selected or false when selection should be cleared
     */
    public void toggleSelectAll(boolean selected) {
        applySelection(logFiles, selected);
    }

    /**
     * Replaces every pending state. Names not in the collection get no entry, so their checkboxes
     * keep what they currently show. The full rebind is what applies the states.
     */
    private void applySelection(Collection<File> logFiles, boolean selected) {
        selectionStates = new HashMap<>();
        for (File logFile : logFiles) {
            selectionStates.put(logFile.getName(), selected);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final LogFileViewHolder holder, int position) {
        File logFile = logFiles.get(position);
        holder.fileNameView.setText(logFile.getName());

        String logFileName = logFile.getName();
        // Each pending state is applied once and then dropped, so a later rebind of that row
        // leaves the checkbox unchanged. setChecked also fires the change listener, so an applied
        // selection is reported to the selection listener.
        if (selectionStates.containsKey(logFileName)) {
            holder.checkBox.setChecked(selectionStates.get(logFile.getName()));
            selectionStates.remove(logFile.getName());
        }
    }

    @NonNull
    @Override
    public LogFileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_log_file, parent, false);
        // Replaces the inflated params with full width and content height.
        view.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return new LogFileViewHolder(view);
    }

    class LogFileViewHolder extends RecyclerView.ViewHolder {
        TextView fileNameView;
        CheckBox checkBox;

        public LogFileViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (logClickListener != null){
                        logClickListener.onLogClicked(logFiles.get(getAdapterPosition()));
                    }
                }
            });

            fileNameView = itemView.findViewById(R.id.log_file_name);
            checkBox = itemView.findViewById(R.id.log_file_checked);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(logFiles.get(getAdapterPosition()), selected);
                    }
                }
            });
        }
    }
}
