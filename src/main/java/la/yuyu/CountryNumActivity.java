/*
 * Shows a fast-scroll list of countries and calling codes read from the country.txt asset, grouped
 * under letter header rows, and returns the tapped entry to the caller. ReadFile fills mDataList
 * once in onCreate before the adapter is attached, and the list view, the adapter and the search
 * all read that same list. Typing in the search box scrolls to the first matching name or pinyin,
 * while a layout listener on the window watches the soft keyboard and resets the search when it
 * closes. Header rows are ordinary Country objects marked by the code "0", which the adapter and
 * the click handler check.
 */
package la.yuyu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import la.yuyu.Widget.IndexableListView;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.StringMatcher;
import la.yuyu.model.Country;
import la.yuyu.view.BaseActivity;

public class CountryNumActivity extends BaseActivity {

    private List<Country> mDataList = new ArrayList<Country>();
    private IndexableListView mListView;

    private Toolbar mToolbar;

    /**
     * Order in which ReadFile looks up the letter keys, and so the order of sections in the list.
     */
    private String[] sectionLetters = { "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z" };

    /**
     * Scratch list for one letter's countries during ReadFile, set back to null after each letter.
     */
    private List<Country> mCacheList;
    private ArrayList<String> mItems;

    private AutoCompleteTextView mSearchEdt;
    private Button mCancelBtn;

    private InputMethodManager imm;
    public View decorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_num);

        mToolbar = getmToolbar();
        mToolbar.setVisibility(View.VISIBLE);
        TextView tilteText = (TextView) mToolbar.findViewById(R.id.title_text);
        tilteText.setText("选择国家和地区");

        ImageButton back = (ImageButton) findViewById(R.id.title_left_imagebutton);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountryNumActivity.this.finish();
            }
        });

        mListView = (IndexableListView) findViewById(R.id.numlist);

        ReadFile();

        ContentAdapter adapter = new ContentAdapter(this, mDataList);

        mListView.setAdapter(adapter);

        mCancelBtn = (Button) findViewById(R.id.cancel_btn);

        mListView.setFastScrollEnabled(true);
        mListView.setDivider(null);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long id) {
                // section header rows carry the code "0"
                if (!(mDataList.get(position).getCode().equals("0"))) {
                    Country c = mDataList.get(position);
                    Intent mIntent = new Intent();
                    mIntent.putExtra("name", c.getName());
                    mIntent.putExtra("num", c.getCode());
                    // The caller receives result code 1 with the country's name under "name" and
                    // its calling code under "num".
                    setResult(1, mIntent);
                    CountryNumActivity.this.finish();
                }

            }
        });

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mSearchEdt = (AutoCompleteTextView) findViewById(R.id.clearable_edit);

        mSearchEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String query = s.toString();
                // An empty query, as after clearing the box, leaves the scroll position where it
                // is.
                if (!"".equals(query)) {
                    SearchInList(query);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // Any touch on the search box reveals the cancel button; returning false lets the box
        // still receive the touch and take focus.
        mSearchEdt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCancelBtn.setVisibility(View.VISIBLE);
                return false;
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mSearchEdt.setText("");

                // toggleSoftInput flips the keyboard state, so it is called only when the input
                // method reports itself active.
                if (imm.isActive())
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                mCancelBtn.setVisibility(View.GONE);
            }
        });

        decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        decorView.getWindowVisibleDisplayFrame(r);
                        // Example: with a 1920 px window and a 1100 px visible frame the ratio is
                        // about 0.57, so the keyboard counts as shown; a 1850 px frame gives about
                        // 0.96 and counts as hidden.
                        int dispalyHight = r.bottom - r.top;
                        int hight = decorView.getHeight();

                        // the soft keyboard is taken as shown when it covers more than a fifth of the window
                        boolean visible = ((double) dispalyHight / hight) < 0.8;
                        // When the keyboard goes away the search text is cleared and the cancel
                        // button hidden, returning the box to its idle state.
                        if (!visible) {
                            mSearchEdt.setCursorVisible(false);
                            mSearchEdt.getText().clear();
                            mCancelBtn.setVisibility(View.GONE);
                        } else {
                            mSearchEdt.setCursorVisible(true);
                            mCancelBtn.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Fills mDataList letter by letter: for each letter from A to Z that is a key in the asset's
     * JSON object, the array under it becomes Country objects with a header entry in front, whose
     * name and pinyin are the letter and whose code is "0". Letters absent from the file add
     * neither a header nor rows. The whole text is parsed again for every letter.
     */
    private void ReadFile() {

        String filename = "country.txt";
        String fileContent = CommonUtil.getFromAssets(filename,
                CountryNumActivity.this);

        if (mDataList != null) {
            for (int i = 0; i < sectionLetters.length; i++) {
                String sectionLetter = sectionLetters[i];
                JSONObject jsonObject = JSON.parseObject(fileContent
                        .toString());
                // If the text does not parse to a JSON object, every letter is skipped and the
                // list stays empty.
                if (jsonObject == null) {
                    continue;
                }

                JSONArray array = jsonObject.getJSONArray(sectionLetter);
                if (array == null) {
                    continue;
                }

                String jsonStr = array.toJSONString();

                mCacheList = JSON.parseArray(jsonStr, Country.class);

                Country c = new Country();
                c.setName(sectionLetter);
                c.setCode("0");
                c.setPinyin(sectionLetter);
                mCacheList.add(0, c);
                mDataList.addAll(mCacheList);

                mCacheList = null;
            }
        }
    }

    /**
     * Scrolls to the first item in list order whose name or pinyin starts with the query, ignoring
     * case. A header's name is its letter, so a one-letter query lands on that header unless an
     * earlier item also starts with the letter; with no match the list does not move.
     */
    private void SearchInList(String query) {
        for (int i = 0; i < mDataList.size(); i++) {
            String targetName = mDataList.get(i).getName();
            String targetPinY = mDataList.get(i).getPinyin();

            // The length checks keep substring in range when the query is longer than the name or
            // pinyin.
            if (((targetName.length() >= query.length()) && (query
                    .equalsIgnoreCase(targetName.substring(0,
                            query.length())))
                    || (targetPinY.length() >= query.length()) && (query
                            .equalsIgnoreCase(targetPinY.substring(0,
                                    query.length()))))) {
                mListView.setSelection(i);
                break;
            } 
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the search and hides the cancel button, then falls through to the default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mSearchEdt.setText("");
            if (mCancelBtn.getVisibility() == View.VISIBLE) {
                mCancelBtn.setVisibility(View.GONE);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adapter over mDataList that also supplies the A to Z index for the fast-scroll bar.
     */
    private class ContentAdapter extends BaseAdapter implements SectionIndexer {

        private Context mContext;
        private List<Country> mSouceList;
        private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        public ContentAdapter(Context context, List<Country> list) {
            this.mContext = context;
            this.mSouceList = list;
        }

        public int getCount() {
            return mSouceList.size();
        }

        public Country getItem(int position) {
            return mSouceList.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a fresh row on every call without reusing convertView: country_item for even
         * positions and country_item_small for odd ones. Header rows show only the letter with the
         * code view hidden; country rows show both name and code.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            if (position % 2 == 0)
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.country_item, null);
            else
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.country_item_small, null);

            ViewHolder holder = new ViewHolder();

            holder.mCountryName = (TextView) convertView
                    .findViewById(R.id.country_name);
            holder.mCountryNum = (TextView) convertView
                    .findViewById(R.id.country_num);

            convertView.setTag(holder);

            if (mSouceList.get(position).getCode().equals("0")) {
                holder.mCountryName.setText(mSouceList.get(position).getName());
                holder.mCountryNum.setVisibility(View.GONE);
            } else {
                holder.mCountryName.setText(mSouceList.get(position).getName());
                holder.mCountryNum.setText(mSouceList.get(position).getCode());
                holder.mCountryNum.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Splits mSections into 26 one-letter strings used as the fast-scroll labels.
         */
        public Object[] getSections() {
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++)
                sections[i] = String.valueOf(mSections.charAt(i));
            return sections;
        }

        /**
         * Returns the item position of the section. Otherwise it returns 0.
         **/

        public int getPositionForSection(int section) {
            // Searches from the requested section back toward A and returns the first item whose
            // pinyin's first character matches that section's letter, as StringMatcher.match
            // judges it. Section 0 is tested against the digits 0 to 9 rather than "A". Example:
            // section 2 ("C") with no match tries "B" next, then the digit test; if nothing
            // matches at any step the result is 0.
            for (int i = section; i >= 0; i--) {
                for (int j = 0; j < getCount(); j++) {
                    if (i == 0) {
                        for (int k = 0; k <= 9; k++) {
                            if (StringMatcher.match(
                                    String.valueOf(getItem(j)
                                            .getPinyin().charAt(0)),
                                    String.valueOf(k)))
                                return j;
                        }
                    } else {
                        if (StringMatcher.match(
                                String.valueOf(getItem(j).getPinyin()
                                        .charAt(0)),String
                                        .valueOf(mSections.charAt(i)))) {
                            return j;
                        }
                    }

                }
            }
            return 0;
        }

        /**
         * Every position reports section 0.
         */
        public int getSectionForPosition(int position) {
            return 0;
        }

        class ViewHolder {
            TextView mCountryName;
            TextView mCountryNum;
        }
    }
}
