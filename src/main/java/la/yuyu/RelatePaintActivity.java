/*
 * Shows a grid of paintings whose JSON array arrives in the "json" extra, under a title built from
 * the search term in "content". getData must run before initView because the adapter and the title
 * use the parsed list and the term. A tap opens FindAcitivity with the whole list serialized
 * again, the tapped index, and end set to true.
 */
package la.yuyu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.List;

import la.yuyu.model.Paintings;
import la.yuyu.view.BaseActivity;

/**
 * 职责：显示查询的作品内容
 */
public class RelatePaintActivity extends BaseActivity {
    private ImageView mBackImg;
    private TextView mTitleView;
    private GridView mGridView;
    private List<Paintings> mPaintList;
    private GridAdapter mAdapter;
    private String mContent;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getData();
        initView();
    }

    /**
     * The extras are dereferenced directly, so the launching intent must carry them.
     */
    public void getData(){
        Intent intent = getIntent();
        String json = intent.getExtras().getString("json");
        mPaintList = JSON.parseArray(json, Paintings.class);
        mContent = intent.getExtras().getString("content");
    }

    public void initView(){
        setContentView(R.layout.relatepaint_act);

        mBackImg = (ImageView)findViewById(R.id.common_act_back);
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleView = (TextView)findViewById(R.id.common_act_title);
        mTitleView.setText(getString(R.string.search_begin)+mContent+getString(R.string.search_end)+getString(R.string.relate_paint));
        //设置网格视图
        mGridView = (GridView)findViewById(R.id.relate_paint_grid);
        mAdapter = new GridAdapter(this, mPaintList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(RelatePaintActivity.this, FindAcitivity.class);
                Bundle bundle = new Bundle();
                // The full list goes along as pretty-printed JSON, with the tapped index.
                bundle.putString("json",JSON.toJSONString(mPaintList, true));
                bundle.putInt("position", position);
                // This screen fetches no pages of its own, and end is always passed as true here,
                // unlike the hatch list, which passes the server's flag.
                bundle.putBoolean("end", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
