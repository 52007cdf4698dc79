/*
 * Turns Rank entries into rank_item rows. getView reuses convertView when given and inflates a new
 * row otherwise. It sets the font on four text fields and shows the position, the trimmed name,
 * the average rounded to one decimal and the score. It then picks the picture from the image
 * value.
 */
package com.obvilin.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class RankAdapter extends ArrayAdapter<Rank> {

    /**
     * Holds the list given to the constructor; getView indexes it directly by position.
     */
    private ArrayList<Rank> ranks;
    private MainActivity main;
    public ImageLoader imageLoader;
    
	public RankAdapter(String tag, MainActivity main, int textViewResourceId,ArrayList<Rank> ranks) {
			
			super(main, textViewResourceId, ranks);
			imageLoader=ImageLoader.getInstance(main);
			this.ranks = ranks;
			this.main = main;
			}
	
		//On doit redéfinir la fonction de récupération de de vue
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			 
			View v = convertView;
			final Rank rank = ranks.get(position);
				
			if(v==null){
			LayoutInflater vi=(LayoutInflater)main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			//Remplissage de la vue avec l'item.Layout prédéfinit
			v=vi.inflate(R.layout.rank_item, null);
			}
				
			// For a null entry the row is returned without being filled.
			if(rank!=null){
			 
				TextView nameRank=(TextView) v.findViewById(R.id.nameRank);
				TextView moyenneRank=(TextView) v.findViewById(R.id.moyenneRank);
				TextView countUser_number=(TextView) v.findViewById(R.id.countUser_number);
				final TextView scoreRank=(TextView) v.findViewById(R.id.scoreRank);
				final RoundedImageView imageUser=(RoundedImageView) v.findViewById(R.id.imageUser);
			    
				
			   	nameRank.setTypeface(main.knockout);
				nameRank.getPaint().setSubpixelText(true);
				
				scoreRank.setTypeface(main.knockout);
			    scoreRank.getPaint().setSubpixelText(true);
			    
			    moyenneRank.setTypeface(main.knockout);
			    moyenneRank.getPaint().setSubpixelText(true);
			    
			    countUser_number.setTypeface(main.knockout);
			    countUser_number.getPaint().setSubpixelText(true);
				
			    Float moyenne = 0f;

			    // Rounds to one decimal: "14.26" becomes 142.6, Math.round gives 143, and the cast
			    // to float makes the division by 10 give 14.3. Any other text that isn't a number
			    // makes parseFloat throw.
			    if((!rank.getMoyenne().contains("null")) && (!rank.getMoyenne().toLowerCase().contains("nan")) ){
			    	moyenne = (float) Math.round(Float.parseFloat(rank.getMoyenne()) * 10 ) / 10;
			    }
			    System.out.println("MOYENNE=>"+moyenne);
			    System.out.println("SCORE=>"+rank.getScore());
			    
			    countUser_number.setText(rank.getRank()+"");
			    nameRank.setText(rank.getName().trim());
			    moyenneRank.setText(moyenne+"");
			    moyenneRank.setTextColor(main.getResources().getColor(R.color.gris));
			    scoreRank.setText(rank.getScore()+"");
			    
			    System.out.println("RANKING IMAGE => "+rank.getImage());
			    // Remote pictures go through img.php at width 50.
			    if((rank.getImage().contains("http")) || (rank.getImage().contains("uploads/bank/"))) {
			    	imageLoader.DisplayImage(main.EXTERNALURL + "img.php?w=50&p="+rank.getImage(), imageUser);
				}
				else{
					// With appID "50" the picture is a drawable named "l" plus the user id, so
					// user 12 looks up "l12"; getIdentifier returns 0 when no such drawable
					// exists.
					if(main.appID.equals("50")){
						int id =main.getResources().getIdentifier("l"+rank.getUserId(), "drawable", main.getPackageName());
						imageUser.setImageResource(id);
					}
					else{
						imageUser.setImageResource(R.drawable.ic_launcher);
					}
				}
		    
			}
				
				return v;
		}
}
