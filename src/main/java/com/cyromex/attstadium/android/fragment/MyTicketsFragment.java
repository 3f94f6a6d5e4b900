/*
 * Shows a menu of two ticket buttons over a blurred background and starts the matching screen when
 * one is tapped. onCreateView inflates the layout, registers this fragment as the click listener
 * for both buttons, and blurs the background image behind the menu container. onClick then starts
 * either the ticket-manager activity or a web view at the login URL from string resources, always
 * through ActivityAnimationHelper.
 */
package com.cyromex.attstadium.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.activity.GenericWebViewActivity;
import com.cyromex.attstadium.android.activity.TicketMasterActivity;

public class MyTicketsFragment extends BlurFragment implements View.OnClickListener {
   public static MyTicketsFragment newInstance() {
      MyTicketsFragment frag = new MyTicketsFragment();
      return frag;
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setHasOptionsMenu(true);
   }
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_my_tickets, container, false);
      view.findViewById(R.id.ticketManagerButton).setOnClickListener(this);
      view.findViewById(R.id.ticketsButton).setOnClickListener(this);
      // Passes the background image view and the menu container to the inherited blur helper
      // before the view is returned.
      applyBlur(view.findViewById(R.id.iv_background), view.findViewById(R.id.menu_container));
      return view;
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
      case R.id.ticketManagerButton:
         // The intent comes from the activity's own factory method, so any extras it needs are set
         // there.
         ActivityAnimationHelper.startActivity(getActivity(), TicketMasterActivity.getStartIntent(getActivity()));
         break;
      case R.id.ticketsButton:
         ActivityAnimationHelper.startActivity(getActivity(), (GenericWebViewActivity.getStartIntent(getActivity(), getString(R.string.my_tickets_login_url))));
         break;
      // Only the two buttons above are wired to this listener, so this toast is reached only if
      // another view is registered later.
      default:
         Toast.makeText(v.getContext(), "Feature Not Implemented", Toast.LENGTH_SHORT).show();
         break;
      }
   }
}
