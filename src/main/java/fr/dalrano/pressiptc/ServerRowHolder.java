/*
 * Holds the views of one server list row together with the id of the server it shows.
 */
package fr.dalrano.pressiptc;

import android.widget.ImageButton;
import android.widget.TextView;

class ServerRowHolder
{
        protected TextView nameView;
        protected TextView detailView;
        protected ImageButton editButton;
        protected ImageButton deleteButton;
        protected long serverId;
}
