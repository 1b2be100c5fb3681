package com.obletec.bplusc.reader.paper.pic;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.obletec.bplusc.logging.AppLogger;

/**
 * Turns horizontal flings into next or previous picture. Every other gesture returns false, so the
 * web view keeps handling it.
 */
class PictureGestureListener implements GestureDetector.OnGestureListener {

  final MnPaperPictureWebView webView;

  PictureGestureListener(MnPaperPictureWebView webView) {
    this.webView = webView;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    return false;
  }

  /**
   * Pages only when the fling is mostly horizontal and the picture is not zoomed. Right-to-left
   * past flipWidthDistance goes to the next picture; left-to-right goes to the previous one. With
   * a 22 px threshold, x 300 to 270 with 10 px vertical travel goes to the next picture. A shorter
   * fling does nothing.
   */
  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    float fromY = e1.getY();
    float fromX = e1.getX();
    float toY = e2.getY();
    float toX = e2.getX();
    float distanceY = Math.abs(fromY - toY);
    float distanceX = Math.abs(fromX - toX);
    AppLogger.debug(MnPaperPictureWebView.class.getSimpleName(), "mListener.isZoom() = "
        + webView.control.isZoomed());
    if (distanceX > distanceY && !webView.control.isZoomed()) {// 放大状态不翻页
      if (fromX - toX > webView.flipWidthDistance) {
        webView.control.nextPicture();
      } else if (toX - fromX > webView.flipWidthDistance) {
        webView.control.prevPicture();
      }
    }
    // False leaves the fling unconsumed for the web view.
    return false;
  }

  @Override
  public void onLongPress(MotionEvent e) {

  }

  /**
   * The user is scrolling (dragging) the touch screen.
   * 
   * @param e1 The first down motion event that started the scrolling.
   * @param e2 The move motion event that triggered the current onScroll.
   * @param distanceX The distance along the X axis that has been scrolled since
   *          the last call to onScroll. This is NOT the distance between
   *          {@code e1} and {@code e2}.
   * @param distanceY The distance along the Y axis that has been scrolled since
   *          the last call to onScroll. This is NOT the distance between
   *          {@code e1} and {@code e2}.
   * @return true if the event is consumed, false if the event should continue
   *         to be propagated.
   */
  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

    return false;
  }

  /**
   * The user has performed a down {@link MotionEvent} and not performed a move
   * or up yet. This event is commonly used to provide visual feedback to the
   * user to let them know that their action has been recognized i.e. highlight
   * an element.
   * 
   * @param e The down motion event
   */
  @Override
  public void onShowPress(MotionEvent e) {

  }

  /**
   * Notified when a tap occurs with the up {@link MotionEvent} that triggered
   * it.
   * 
   * @param e The up motion event that completed the first tap
   * @return true if the event is consumed, else false
   */
  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    return false;
  }

}
