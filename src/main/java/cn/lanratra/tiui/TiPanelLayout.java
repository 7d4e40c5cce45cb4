/*
 * Lays out a horizontal list of eight beauty items and a single seek bar, both driven by a
 * TiSDKManager that init must supply before the panel is shown or touched. Items are addressed by
 * list position: 0 and 1 are on/off switches toggled by a tap, and 2 to 7 are levels edited
 * through the seek bar for the selected item. getLevel and setLevel map each position to the
 * manager's getter and setter. setLevel also writes BeautyPrefs and refreshes that row.
 */
package cn.lanratra.tiui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrara.phonelive.R;

import cn.lanratra.sdk.TiSDKManager;
import cn.lanratra.sdk.util.BeautyPrefs;

/**
 * The beauty panel: a list of the beauty settings (two switches, six levels) and a seek bar for
 * the chosen level. Hidden until {@link #show()}; a tap outside the panel hides it again. Each
 * change goes to the manager and is kept in {@link BeautyPrefs}.
 */
public class TiPanelLayout extends FrameLayout {

    private static final int BEAUTY = 0;
    private static final int FACE_TRIM = 1;
    /**
     * The index into LABELS is the item position that getLevel and setLevel switch on, so adding
     * or moving a label needs matching cases there.
     */
    private static final int[] LABELS = {R.string.ti_beauty, R.string.ti_face_trim, R.string.ti_skin_whitening,
            R.string.ti_skin_blemish_removal, R.string.ti_skin_tenderness, R.string.ti_skin_saturation,
            R.string.ti_eye_magnifying, R.string.ti_chin_slimming};

    private final SeekBar seekBar;
    private final RecyclerView list;
    private TiSDKManager manager;
    private BeautyPrefs prefs;
    /**
     * Position of the item the seek bar edits. It starts at 2 (skin whitening), and onItemClick
     * sets it only for positions above 1, since switch items are toggled rather than selected.
     */
    private int selected = 2;

    public TiPanelLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.ti_panel, this);
        seekBar = findViewById(R.id.ti_seek);
        list = findViewById(R.id.ti_list);
        // Starts hidden; in this class only show() makes it visible.
        setVisibility(GONE);
        // Only clicks that reach the panel's own background close it; taps on list rows are
        // handled by the row listeners.
        setOnClickListener(v -> setVisibility(GONE));
    }

    /**
     * Must run before show, because the adapter and seek bar read the manager and prefs set here;
     * it returns this so creation and init can be chained.
     */
    public TiPanelLayout init(TiSDKManager manager) {
        this.manager = manager;
        prefs = new BeautyPrefs();
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new RecyclerView.Adapter<TiViewHolder>() {
            @Override
            public TiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView textView = new TextView(parent.getContext());
                textView.setPadding(24, 0, 24, 0);
                return new TiViewHolder(textView);
            }

            @Override
            public void onBindViewHolder(TiViewHolder holder, int position) {
                // Switch rows show on or off from a 0/1 level, and the other rows show the number
                // itself, e.g. whitening at 40 reads as its label followed by 40.
                String value = position <= FACE_TRIM
                        ? getContext().getString(getLevel(position) == 1 ? R.string.ti_on : R.string.ti_off)
                        : String.valueOf(getLevel(position));
                holder.textView.setText(getContext().getString(LABELS[position]) + " " + value);
                // Only the selected row is yellow, so a change of selection needs every row
                // rebound.
                holder.textView.setTextColor(position == selected ? Color.YELLOW : Color.WHITE);
                // The position is read at click time rather than bind time, so a recycled or moved
                // holder reports where it is now.
                holder.textView.setOnClickListener(v -> onItemClick(holder.getAdapterPosition()));
            }

            @Override
            public int getItemCount() {
                return LABELS.length;
            }
        });
        // Seeds the seek bar with the level of the initially selected item.
        seekBar.setProgress(getLevel(selected));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags are written. The setProgress calls in init and onItemClick also
                // reach this listener, and this check keeps them from writing the same value back
                // to the manager and prefs.
                if (fromUser) {
                    setLevel(selected, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        return this;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    private void onItemClick(int position) {
        if (position <= FACE_TRIM) {
            // Toggles a switch: 1 - level turns 0 into 1 and 1 into 0, e.g. beauty on (1) becomes
            // 0, which setLevel stores as false.
            setLevel(position, 1 - getLevel(position));
        } else {
            selected = position;
            // Moves the seek bar to the new item's level; fromUser is false here, so nothing is
            // written back.
            seekBar.setProgress(getLevel(position));
            // Refreshes the whole list because both the old and the new selected row change color.
            list.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Switch items report 1 or 0; any position of 7 or more falls through default to chin
     * slimming.
     */
    private int getLevel(int item) {
        switch (item) {
            case BEAUTY:
                return manager.isBeautyEnable() ? 1 : 0;
            case FACE_TRIM:
                return manager.isFaceTrimEnable() ? 1 : 0;
            case 2:
                return manager.getSkinWhitening();
            case 3:
                return manager.getSkinBlemishRemoval();
            case 4:
                return manager.getSkinTenderness();
            case 5:
                return manager.getSkinSaturation();
            case 6:
                return manager.getEyeMagnifying();
            default:
                return manager.getChinSlimming();
        }
    }

    /**
     * Writes the manager first, so the next rendered frame uses the value, then the prefs, which
     * the next panel or manager reads at creation. For switches, any level other than 1 means off.
     */
    private void setLevel(int item, int level) {
        switch (item) {
            case BEAUTY:
                manager.setBeautyEnable(level == 1);
                prefs.setBeautyEnable(level == 1);
                break;
            case FACE_TRIM:
                manager.setFaceTrimEnable(level == 1);
                prefs.setTrimEnable(level == 1);
                break;
            case 2:
                manager.setSkinWhitening(level);
                prefs.setSkinWhiting(level);
                break;
            case 3:
                manager.setSkinBlemishRemoval(level);
                prefs.setSkinBlemishRemoval(level);
                break;
            case 4:
                manager.setSkinTenderness(level);
                prefs.setSkinTenderness(level);
                break;
            case 5:
                manager.setSkinSaturation(level);
                prefs.setSkinSaturation(level);
                break;
            case 6:
                manager.setEyeMagnifying(level);
                prefs.setEyeMagnifying(level);
                break;
            default:
                manager.setChinSlimming(level);
                prefs.setChinSlimming(level);
        }
        // Redraws just this row so its label shows the new value.
        list.getAdapter().notifyItemChanged(item);
    }
}
