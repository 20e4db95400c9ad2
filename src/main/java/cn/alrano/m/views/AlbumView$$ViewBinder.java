/*
 * Looks up the four widgets that AlbumView needs from a layout source by resource id and assigns
 * each one to the matching public field, cast to that field's type. unbind clears the same four
 * fields so the target stops holding the views. bind has to run before AlbumView touches any of
 * these widgets.
 */
package cn.alrano.m.views;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.alrano.m.R;

public class AlbumView$$ViewBinder<T extends AlbumView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // These lookups are required. A source that lacks any of these ids makes bind throw instead of
    // leaving the field null.
    view = finder.findRequiredView(source, R.id.list_download, "field 'list_download'");
    target.list_download = finder.castView(view, R.id.list_download, "field 'list_download'");
    view = finder.findRequiredView(source, R.id.txt_select_all, "field 'txt_select_all'");
    target.txt_select_all = finder.castView(view, R.id.txt_select_all, "field 'txt_select_all'");
    view = finder.findRequiredView(source, R.id.txt_delete, "field 'txt_delete'");
    target.txt_delete = finder.castView(view, R.id.txt_delete, "field 'txt_delete'");
    view = finder.findRequiredView(source, R.id.llayout_controlor, "field 'llayout_controlor'");
    target.llayout_controlor = finder.castView(view, R.id.llayout_controlor, "field 'llayout_controlor'");
  }

  /**
   * Clears the fields in the same order that bind set them, so the target no longer refers to the
   * inflated views.
   */
  @Override public void unbind(T target) {
    target.list_download = null;
    target.txt_select_all = null;
    target.txt_delete = null;
    target.llayout_controlor = null;
  }
}
