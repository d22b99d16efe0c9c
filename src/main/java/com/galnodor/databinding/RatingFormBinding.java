/*
 * Gives typed access to the views of the rating_form layout, either by inflating it or by binding
 * to a view that is already inflated. Both inflate overloads end in bind, which looks up every
 * required child by resource ID in a fixed order and fails at the first one missing. The new
 * instance holds the root, one field per child view and a nested ToolbarBinding for the included
 * toolbar. Once built, every field is final and non-null, so callers need no null checks.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

/**
 * Instances come only from bind, because the constructor is private, so no half-filled binding can
 * exist.
 */
public final class RatingFormBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; its LinearLayout type matches the cast done in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView achievementsList;

  @NonNull
  public final TextView avaliarLabel;

  @NonNull
  public final AppCompatTextView blockFavoriteDriverMessage;

  @NonNull
  public final Button btEnviar;

  @NonNull
  public final AppCompatCheckBox checkBoxBlackList;

  @NonNull
  public final AppCompatCheckBox checkBoxFavoriteList;

  @NonNull
  public final RelativeLayout containerLoadingRating;

  @NonNull
  public final ProgressBar loadingRatingBar;

  @NonNull
  public final EditText opiniao;

  @NonNull
  public final TextView priceAvaliar;

  @NonNull
  public final RatingBar ratingCorrida;

  @NonNull
  public final RatingBar ratingHelmet;

  @NonNull
  public final RatingBar ratingMoto;

  @NonNull
  public final ScrollView scrollview;

  @NonNull
  public final TextView textHelmet;

  @NonNull
  public final TextView textMoto;

  @NonNull
  public final TextView textRatDriver;

  @NonNull
  public final TextView textoAvalie;

  /**
   * Holds a nested binding rather than a raw view, so the toolbar's own children are reached
   * through this object.
   */
  @NonNull
  public final ToolbarBinding tool;

  @NonNull
  public final TextView valueCashback;

  /**
   * Stores what bind has already found and checked; nothing here validates or looks anything up.
   */
  private RatingFormBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView achievementsList,
      @NonNull TextView avaliarLabel, @NonNull AppCompatTextView blockFavoriteDriverMessage,
      @NonNull Button btEnviar, @NonNull AppCompatCheckBox checkBoxBlackList,
      @NonNull AppCompatCheckBox checkBoxFavoriteList,
      @NonNull RelativeLayout containerLoadingRating, @NonNull ProgressBar loadingRatingBar,
      @NonNull EditText opiniao, @NonNull TextView priceAvaliar, @NonNull RatingBar ratingCorrida,
      @NonNull RatingBar ratingHelmet, @NonNull RatingBar ratingMoto, @NonNull ScrollView scrollview,
      @NonNull TextView textHelmet, @NonNull TextView textMoto, @NonNull TextView textRatDriver,
      @NonNull TextView textoAvalie, @NonNull ToolbarBinding tool,
      @NonNull TextView valueCashback) {
    this.rootView = rootView;
    this.achievementsList = achievementsList;
    this.avaliarLabel = avaliarLabel;
    this.blockFavoriteDriverMessage = blockFavoriteDriverMessage;
    this.btEnviar = btEnviar;
    this.checkBoxBlackList = checkBoxBlackList;
    this.checkBoxFavoriteList = checkBoxFavoriteList;
    this.containerLoadingRating = containerLoadingRating;
    this.loadingRatingBar = loadingRatingBar;
    this.opiniao = opiniao;
    this.priceAvaliar = priceAvaliar;
    this.ratingCorrida = ratingCorrida;
    this.ratingHelmet = ratingHelmet;
    this.ratingMoto = ratingMoto;
    this.scrollview = scrollview;
    this.textHelmet = textHelmet;
    this.textMoto = textMoto;
    this.textRatDriver = textRatDriver;
    this.textoAvalie = textoAvalie;
    this.tool = tool;
    this.valueCashback = valueCashback;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attach, so the inflated root gets no parent layout params and is
   * not placed in any hierarchy.
   */
  @NonNull
  public static RatingFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RatingFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, even when the caller asked to attach; the parent
    // is used here only to build layout params, and attaching happens on the next line.
    View root = inflater.inflate(R.layout.rating_form, parent, false);
    // When attachToParent is true the parent must be non-null, since it is dereferenced here; with
    // false, a null parent is fine.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RatingFormBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // The labeled block lets each failed lookup break straight to the shared error path below, and
    // id still holds the ID that was last tried.
    missingId: {
      // Each lookup sets id before searching, so after a break, id names the view that was not
      // found; the order of these steps decides which view is reported when several are missing.
      id = R.id.achievementsList;
      RecyclerView achievementsList = ViewBindings.findChildViewById(rootView, id);
      if (achievementsList == null) {
        break missingId;
      }

      id = R.id.avaliar_label;
      TextView avaliarLabel = ViewBindings.findChildViewById(rootView, id);
      if (avaliarLabel == null) {
        break missingId;
      }

      id = R.id.block_favorite_driver_message;
      AppCompatTextView blockFavoriteDriverMessage = ViewBindings.findChildViewById(rootView, id);
      if (blockFavoriteDriverMessage == null) {
        break missingId;
      }

      id = R.id.bt_enviar;
      Button btEnviar = ViewBindings.findChildViewById(rootView, id);
      if (btEnviar == null) {
        break missingId;
      }

      id = R.id.check_box_black_list;
      AppCompatCheckBox checkBoxBlackList = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxBlackList == null) {
        break missingId;
      }

      id = R.id.check_box_favorite_list;
      AppCompatCheckBox checkBoxFavoriteList = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxFavoriteList == null) {
        break missingId;
      }

      id = R.id.container_loading_rating;
      RelativeLayout containerLoadingRating = ViewBindings.findChildViewById(rootView, id);
      if (containerLoadingRating == null) {
        break missingId;
      }

      id = R.id.loading_rating_bar;
      ProgressBar loadingRatingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingRatingBar == null) {
        break missingId;
      }

      id = R.id.opiniao;
      EditText opiniao = ViewBindings.findChildViewById(rootView, id);
      if (opiniao == null) {
        break missingId;
      }

      id = R.id.price_avaliar;
      TextView priceAvaliar = ViewBindings.findChildViewById(rootView, id);
      if (priceAvaliar == null) {
        break missingId;
      }

      id = R.id.rating_corrida;
      RatingBar ratingCorrida = ViewBindings.findChildViewById(rootView, id);
      if (ratingCorrida == null) {
        break missingId;
      }

      id = R.id.rating_helmet;
      RatingBar ratingHelmet = ViewBindings.findChildViewById(rootView, id);
      if (ratingHelmet == null) {
        break missingId;
      }

      id = R.id.rating_moto;
      RatingBar ratingMoto = ViewBindings.findChildViewById(rootView, id);
      if (ratingMoto == null) {
        break missingId;
      }

      id = R.id.scrollview;
      ScrollView scrollview = ViewBindings.findChildViewById(rootView, id);
      if (scrollview == null) {
        break missingId;
      }

      id = R.id.text_helmet;
      TextView textHelmet = ViewBindings.findChildViewById(rootView, id);
      if (textHelmet == null) {
        break missingId;
      }

      id = R.id.text_moto;
      TextView textMoto = ViewBindings.findChildViewById(rootView, id);
      if (textMoto == null) {
        break missingId;
      }

      id = R.id.text_rat_driver;
      TextView textRatDriver = ViewBindings.findChildViewById(rootView, id);
      if (textRatDriver == null) {
        break missingId;
      }

      id = R.id.textoAvalie;
      TextView textoAvalie = ViewBindings.findChildViewById(rootView, id);
      if (textoAvalie == null) {
        break missingId;
      }

      id = R.id.tool;
      // The toolbar is found as a plain View because it is passed on to ToolbarBinding.bind, not
      // used directly.
      View tool = ViewBindings.findChildViewById(rootView, id);
      if (tool == null) {
        break missingId;
      }
      // This runs before value_cashback is checked, so any exception from the toolbar's own bind
      // comes out first, even if value_cashback is also missing.
      ToolbarBinding binding_tool = ToolbarBinding.bind(tool);

      id = R.id.value_cashback;
      TextView valueCashback = ViewBindings.findChildViewById(rootView, id);
      if (valueCashback == null) {
        break missingId;
      }

      // The cast runs only after every lookup has worked, so a root that is not a LinearLayout
      // fails here with a ClassCastException, not with the missing-view error.
      return new RatingFormBinding((LinearLayout) rootView, achievementsList, avaliarLabel,
          blockFavoriteDriverMessage, btEnviar, checkBoxBlackList, checkBoxFavoriteList,
          containerLoadingRating, loadingRatingBar, opiniao, priceAvaliar, ratingCorrida,
          ratingHelmet, ratingMoto, scrollview, textHelmet, textMoto, textRatDriver, textoAvalie,
          binding_tool, valueCashback);
    }
    // Turns the numeric ID into its full resource name so the message says which view is missing;
    // this line is reached only through a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
