/*
 * Shows paged results of an image search. The image File comes from newInstance's arguments or
 * from doSearch, and requestData uploads it with a page number and a page size of 20, filling a
 * SearchResultAdapter behind an XListView. pageNo and hasMore are shared by requestData, its
 * callback and the pull handlers: refresh and doSearch reset them to page 1, load-more advances
 * pageNo, and the success callback clears hasMore at the last page. Each request shows a loading
 * dialog that success or failure dismisses, and an empty result swaps the list for an error
 * layout.
 */
package com.ixmenia.kuaibu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.MainActivity;
import com.ixmenia.kuaibu.models.SearchImage;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.model.uploadimg.UploadRequest;
import com.ixmenia.kuaibu.views.Mdialog;
import com.ixmenia.kuaibu.views.adapters.SearchResultAdapter;
import com.ixmenia.kuaibu.views.swipexlistview.XListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SearchResultFragment extends BaseFragment implements
        XListView.IXListViewListener {
    private final String TAG = this.getClass().getSimpleName();
    private SearchResultAdapter adaptor;
    private XListView listView;
    private Handler mHandler;
    private File file;
    /**
     * One-based page index of the latest request; page 1 replaces the list and later pages append
     * to it.
     */
    private int pageNo = 1;
    /**
     * Cleared when the last page arrives or a response fails to parse; requestData sends nothing
     * while it is false.
     */
    private boolean hasMore = true;
    private LinearLayout ll_result_error;
    private Mdialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_image_result, container, false);
        listView = (XListView) view.findViewById(R.id.listView);
        listView.setDivider(null);
        adaptor = new SearchResultAdapter(getActivity());
        listView.setAdapter(adaptor);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        mHandler = new Handler();

        ll_result_error = (LinearLayout) view.findViewById(R.id.ll_result_error);
        // Stays hidden until a response comes back with no rows.
        ll_result_error.setVisibility(View.GONE);

        view.findViewById(R.id.iv_back_index).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            }
        });

        // Requests page 1 as soon as the view exists; this relies on onCreate having already read
        // file from the arguments.
        requestData();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance; without them getArguments returns null and
        // this line throws.
        file = (File) getArguments().getSerializable("file");
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public static SearchResultFragment newInstance(File file) {
        Bundle args = new Bundle();
        args.putSerializable("file", file);
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null file is ignored. Paging is reset so page 1 replaces the list. Pull-up loading is
     * re-enabled here.
     */
    public void doSearch(File file) {
        if (file != null) {
            this.file = file;
            pageNo = 1;
            hasMore = true;
            if (listView != null) {
                listView.setPullLoadEnable(true);
            }
            requestData();
        }
    }

    private void requestData() {
        if (hasMore && file != null) {
            // Closes any dialog left open by an earlier request before creating a new one, so at
            // most one loading dialog is on screen.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = new Mdialog(getActivity(), R.style.mFullHeightDialog);
            loadingDialog.getMtv().setText(R.string.search_dialog);
            loadingDialog.show();
            // Captures the page this request asks for, so onFailure can tell whether pageNo has
            // moved on since.
            final int page = pageNo;
            UploadRequest request = new UploadRequest(file);
            request.getParams().addBodyParameter("pageid", String.valueOf(pageNo));
            request.getParams().addBodyParameter("pagesize", "20");
            HttpHelper.request(request, SearchImage.class, new HttpHelper.Callback<SearchImage>() {

                @Override
                public void onSuccess(SearchImage imgDo) {
                    loadingDialog.dismiss();
                    try {
                        // The page count is pagetotal divided by 20 and rounded up, using the page
                        // size sent above; e.g. pagetotal 45 gives 2, the remainder 5 adds 1 for 3
                        // pages, and hasMore is cleared once pageNo reaches 3.
                        int pagetotal = imgDo.page.pagetotal / 20;
                        if (imgDo.page.pagetotal % 20 != 0) {
                            pagetotal++;
                        }
                        if (pageNo >= pagetotal) {
                            hasMore = false;
                        }
                        // Page 1 replaces the current rows; later pages are appended.
                        if (pageNo == 1) {
                            adaptor.removeAll();
                        }
                        adaptor.addAll((ArrayList) imgDo.rslist);
                        // The choice between the list and the error layout rests on this
                        // response's rows alone, e.g. an empty rslist shows ll_result_error.
                        if (imgDo.rslist == null || imgDo.rslist.size() == 0) {
                            listView.setVisibility(View.GONE);
                            ll_result_error.setVisibility(View.VISIBLE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            ll_result_error.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A missing page object or any other parse error stops further paging.
                        hasMore = false;
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    loadingDialog.dismiss();
                    // Undoes a load-more increment for the failed page, but only if no newer
                    // request has changed pageNo; e.g. a failed page 3 sets pageNo back to 2, so
                    // the next pull asks for 3 again.
                    if (page > 1 && pageNo == page) {
                        pageNo = page - 1;
                    }
                }
            });
        }
    }

    /**
     * Ends both the refresh and the load-more animations and stamps the list header with the
     * current time.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        listView.setRefreshTime(str);
    }

    @Override
    public void onRefresh() {
        // Resets pageNo and hasMore, so it re-requests page 1 after 2 s.
        // onLoad runs right after requestData returns.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNo = 1;
                hasMore = true;
                listView.setPullLoadEnable(true);
                requestData();
                adaptor.notifyDataSetChanged();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // pageNo rises at once and the request follows 2 s later; when hasMore is already false,
        // pull-up loading is switched off instead.
        if (hasMore) {
            pageNo++;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                    adaptor.notifyDataSetChanged();
                    onLoad();
                }
            }, 2000);
        } else {
            listView.setPullLoadEnable(false);
        }
    }
}
