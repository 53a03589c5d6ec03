package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.Locale;

import app.chart.ChartBody;
import app.chart.SkyPosition;
import app.chart4.GlobalViewModel;
import app.route.Dimensions;
import app.route.Extent;

/**
 * The bottom sheet's content for the body selected on the chart: its name, its designation, and
 * where it stands in the sky. It follows the activity's GlobalViewModel, so a later selection
 * replaces the text.
 */
public final class SheetFragment extends Fragment {

  private TextView detailView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    detailView = new TextView(inflater.getContext());
    return detailView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    GlobalViewModel model = new ViewModelProvider(requireActivity()).get(GlobalViewModel.class);
    model.getSelectedBodyData().observe(getViewLifecycleOwner(), this::showBody);
  }

  private void showBody(ChartBody body) {
    if (body == null) {
      detailView.setText("");
      return;
    }
    StringBuilder text = new StringBuilder();
    // Stars carry a proper name, deep-sky objects a description; the Sun, Moon and planets only
    // the string resource of their name.
    String name = body.getName() != null ? body.getName() : body.getDescription();
    if (name == null && body.getRank() != null) {
      name = getString(body.getRank());
    }
    if (name != null) {
      text.append(name).append('\n');
    }
    if (body.getSubtitle() != null) {
      text.append(body.getSubtitle()).append('\n');
    }
    Extent coordinates = body.getCoordinates();
    text.append(String.format(Locale.getDefault(), "RA %.2f°  Dec %+.2f°",
        coordinates.getRightAscension(), coordinates.getDeclination()));
    SkyPosition horizon = body.getHorizon();
    if (horizon != null) {
      Dimensions position = horizon.getHorizontalCoordinates();
      text.append('\n').append(String.format(Locale.getDefault(), "Az %.1f°  Alt %+.1f°",
          position.getAzimuth(), position.getAltitude()));
    }
    detailView.setText(text);
  }
}
