package com.quanerex.scrabble.classicwordsplus;

import android.util.Log;

import com.dorvara.solver.BoardLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;

public final class LetterBag {
	private ArrayList<Character> letters = new ArrayList<Character>();
	private HashSet<Character> vowels;
	private String    language;
	
	public LetterBag(BoardLayout layout) {
		language = layout.getLanguage();
		for(char c : layout.getLetters())
			letters.add(Character.valueOf(c));
		
		vowels = new HashSet<Character>();
		vowels.add('A');
		vowels.add('E');
		vowels.add('I');
		vowels.add('O');
		vowels.add('U');
		vowels.add('Ä'); // for german
		vowels.add('Ö'); // for german
		vowels.add('Ü'); // for german
	}
	
	
	public ArrayList<Character> pickLetters(ArrayList<LetterTile> available, boolean heuristic)
	{
		int maxNumberOfTrials = 1;
		if(heuristic)
			maxNumberOfTrials = 200;
		
		// Draws random letters for the empty slots. With heuristics, up to
		// 200 draws are tried: the first balanced one is kept, otherwise
		// the best scoring draw is used.
		ArrayList<Character> currentHand =null;
		ArrayList<Character> bestHand   =null;
		int bestScore=100;
		boolean changed=false;
		{
			HashMap<Character, Integer> inBagBefore = new HashMap<Character, Integer>();
			int needed=0;
			
			// Count tokens already in handTray
			// Those won't be drawn
			int vowelsInHandTray =0;
			for(LetterTile t : available ) 
			{
				if(t!=null)
				{
					Integer counter = inBagBefore.get(t.getLetter());
					if(counter!=null) {
						inBagBefore.put(t.getLetter(), counter+1);
					}
					else {
						// absent in dict, add
						inBagBefore.put(t.getLetter(), 1);
					}
					if(vowels.contains(t.getLetter()))
						vowelsInHandTray++;
				}
				else 
					needed++; // count holes
			}
			
			// Vowel theoretical limits (no more than 4, no less than 2)
			// Remove the vowel stock that is already in our hands
			int hMaxVowels = 4 - vowelsInHandTray;
			int hMinVowels = 2 - vowelsInHandTray;
			if(hMinVowels<0) hMinVowels =0;
			if(hMaxVowels<0) hMaxVowels =0;
			
			// Heuristics: letter repetitions and minimum/maximum number of vowels
			for(int i=0; i<maxNumberOfTrials; i++)
			{
				@SuppressWarnings("unchecked")
				HashMap<Character, Integer> inBagAfter = (HashMap<Character, Integer>) inBagBefore.clone();
				
				// Pick randomly
				currentHand = drawLetters(needed);
				
				// Count letters and vowels of the resulting hand
				int vowelCount = 0;
				for(Character letter : currentHand)
				{
					Integer counter = inBagAfter.get(letter);
					if(counter!=null) {
						 inBagAfter.put(letter, counter+1);
					}
					else {
						// absent in dict, add
						inBagAfter.put(letter, 1);
					}
					if(vowels.contains(letter))
						vowelCount++;
				}
				
				// Is this hand good enough ?
				int count = scoreDistribution(inBagBefore, inBagAfter);
				if(count==0
				   && vowelCount <= hMaxVowels
				   && vowelCount >= hMinVowels)
				{
					Log.d("SMARTBAG", "GOOD pick");
					changed=false;
					break; // it is good enough
				}
				else
				{
					// Put the drawn letters back into the bag
					for(Character letter : currentHand)
					{
						addLetter(letter.charValue());
					}
					
					int score = count 
							  + Math.max(0, hMinVowels-vowelCount) + Math.max(0, vowelCount-hMaxVowels);
					if(score<bestScore)
					{
						bestScore = score;
						bestHand  = currentHand;
					}
					changed = true;
				}
			}

			if(changed) {
				// the best hand was put back into the bag, take its letters out again
				removeLetters(bestHand);
				currentHand = bestHand;
			}
		}
		return currentHand;
	}

	/**
	 * Penalty for letters appearing more than twice (three times for the
	 * French 'E') in the hand, unless they were already there before the draw.
	 */
	private int scoreDistribution(HashMap<Character, Integer> inBagBefore,
					              HashMap<Character, Integer> inBagAfter) {
		int count=0;
		for(Map.Entry<Character, Integer> entry : inBagAfter.entrySet())
		{
			Character letter = entry.getKey();
			Integer theCountAfter = entry.getValue();
			int maxNbToBeValid = 2;
			if(letter == 'E' && language.equals("fr")) {
				maxNbToBeValid = 3;
			}
			if(theCountAfter > maxNbToBeValid) {
				Integer theCountBefore = inBagBefore.get(letter);
				if(theCountBefore==null 
				   || theCountAfter > theCountBefore) {
					count += (theCountAfter-maxNbToBeValid);
				}
			}
		}
		return count;
	}

	private void removeLetters(ArrayList<Character> lettersToRemove) {
		// Remove the ones drawn from the remaining set
		for(Character letter : lettersToRemove)
		{
			for(int i=0; i<letters.size(); i++)
			{
				if(letters.get(i).equals(letter)){ 
					letters.remove(i);
					break;
				}
			}
		}
	}

	private ArrayList<Character> drawLetters(int n) {
		ArrayList<Character> currentHand = new ArrayList<Character>(n);
		Random r = new Random();
		int i =0;
		while (i<n && letters.size()>0){
			int nextIndex = r.nextInt(letters.size());
			currentHand.add(letters.get(nextIndex));
			letters.remove(nextIndex);
			i++;
		}
		return currentHand;
	}
	
	public String drawLetterString(int n) {
		ArrayList<Character> letters = drawLetters(n);
		String str = "";
		for(char letter : letters) {
			str += letter;
		}
		return str;
	}


	public void addLetter(char l) {
		letters.add(Character.valueOf(l));		
	}

	public int letterCount() {
		return letters.size();
	}
	
	@Override
	public String toString() {
		String str = "";
		for(char letter : letters) {
			str += letter;
		}
		return str;
	}
	
	public void setLetters(String str) {
		letters.clear();
		for(int i=0;i<str.length(); i++) {
			letters.add(str.charAt(i));
		}
	}
}
