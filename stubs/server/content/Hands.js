{
 "Images": [
  {
   "base": "hand1",
   "art": "Ana Lima",
   "src": "https://example.com/photos/hand1",
   "lic": "cc0",
   "img": "",
   "pub": "2026-01-15"
  },
  {
   "base": "heart3",
   "art": "Ben Okafor",
   "src": "https://example.com/photos/heart3",
   "lic": "by",
   "img": "",
   "pub": "2026-01-15"
  }
 ]
}
